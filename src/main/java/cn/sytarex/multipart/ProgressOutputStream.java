/*
 * An output stream filter that reports each write's byte count to a DownloadCallback as upload or
 * download progress; unlike ProgressInputStream it keeps no running total.
 */
package cn.sytarex.multipart;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {
	private final DownloadCallback listener;
	// true reports upload progress, false download progress
	private final boolean upload;

	public ProgressOutputStream(OutputStream out, final DownloadCallback listener, final boolean upload) {
		super(out);
		this.listener = listener;
		this.upload = upload;
	}

	private void reportProgress(long len) {
		if (len >= 0) {
			if (listener != null) {
				if (upload) {
					listener.onUploaded(len);
				} else {
					listener.onDownloaded(len);
				}
			}
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		// Writes to out directly, because FilterOutputStream's array write loops through
		// write(int) and would report every byte a second time.
		out.write(buffer, offset, length);
		this.reportProgress(length);
	}

	@Override
	public void write(int oneByte) throws IOException {
		super.write(oneByte);
		this.reportProgress(1L);
	}
}
