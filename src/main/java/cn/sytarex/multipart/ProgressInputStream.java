/*
 * Counts bytes moving through a wrapped InputStream and reports each increment to a
 * DownloadCallback as upload or download progress. Single reads, array reads and skips pass the
 * amount actually moved to reportProgress. mark saves the running count, and reset restores it and
 * reports the restored total. Example: read 100 bytes, mark, read 50 more so count is 150, then
 * reset; count returns to 100 and onDownloadReset(100) is called.
 */
package cn.sytarex.multipart;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {

	private long count = 0L;
	private long markedCount = 0L;
	private final DownloadCallback listener;
	private final boolean upload;

	protected ProgressInputStream(final InputStream in, final DownloadCallback listener, final boolean upload) {
		super(in);
		this.listener = listener;
		this.upload = upload;
	}

	private void reportProgress(final long len) {
		if (len >= 0) {
			this.count += len;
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
	public int read() throws IOException {
		final int read = super.read();
		// -1 marks the end of the stream and is not counted.
		if (read != -1) {
			reportProgress(1);
		}
		return read;
	}

	@Override
	public int read(final byte[] buffer, final int offset, final int length) throws IOException {
		// FilterInputStream.read(byte[]) routes here, so whole-array reads are counted too;
		// results of 0 or -1 report nothing.
		final int read = super.read(buffer, offset, length);
		if (read > 0) {
			reportProgress(read);
		}
		return read;
	}

	@Override
	public long skip(final long n) throws IOException {
		final long skipped = super.skip(n);
		if (skipped > 0) {
			reportProgress(skipped);
		}
		return skipped;
	}

	@Override
	public synchronized void mark(final int readlimit) {
		super.mark(readlimit);
		markedCount = count;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		count = markedCount;
		if (listener != null) {
			if (upload) {
				listener.onUploadReset(count);
			} else {
				listener.onDownloadReset(count);
			}
		}
	}
}
