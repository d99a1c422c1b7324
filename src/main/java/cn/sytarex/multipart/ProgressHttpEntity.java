/*
 * Wraps an HttpEntity so that data passing through it is reported to a DownloadCallback as upload
 * or download progress. getContent reports the total length and wraps the stream in a
 * ProgressInputStream; writeTo wraps the target in a ProgressOutputStream. Both share the one
 * wrapped flag, so only the first call to either of them adds reporting, and later calls pass data
 * through unreported.
 */
package cn.sytarex.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntity extends HttpEntityWrapper {

	private final DownloadCallback listener;
	// true reports upload progress, false download progress
	private boolean upload;
	private boolean wrapped;

	public ProgressHttpEntity(final HttpEntity entity, final DownloadCallback listener, final boolean upload) {
		super(entity);
		this.listener = listener;
		this.upload = upload;
		wrapped = false;
	}

	/**
	 * Wraps the content stream once so that reading it reports progress.
	 */
	@Override
	public InputStream getContent() throws IOException {
		InputStream ins = super.getContent();
		if (wrapped == false) {
			if (listener != null) {
				if (upload) {
					// getContentLength is negative when the length is unknown, and that value is
					// passed on unchanged.
					listener.onUploadTotal(this.getContentLength());
				} else {
					listener.onDownloadTotal(this.getContentLength());
				}
			}
			// The stream is wrapped even when listener is null; the stream itself checks for null
			// before each report.
			ins = new ProgressInputStream(ins, listener, upload);
			this.wrapped = true;
		}
		return ins;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (wrapped == false) {
			out = new ProgressOutputStream(out, listener, upload);
			this.wrapped = true;
		}
		// HttpEntityWrapper delegates to the wrapped entity, which writes into the counting
		// stream.
		super.writeTo(out);
	}

}
