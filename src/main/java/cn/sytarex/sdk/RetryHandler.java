/*
 * Decides, for Apache HttpClient, whether a request that failed with an IOException is tried
 * again. A retry happens only for NoHttpResponseException while the execution count is within
 * retryCount. Every other exception type stops the attempts. requestSent is stored and exposed
 * through a getter. extra is stored only.
 */
package cn.sytarex.sdk;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class RetryHandler implements HttpRequestRetryHandler {

	private final int retryCount;
	private final boolean requestSent;
	private final int extra;

	public RetryHandler(final int retryCount, final boolean requestSent,
			final int extra) {
		this.retryCount = retryCount;
		this.requestSent = requestSent;
		this.extra = extra;
	}

	/**
	 * Allows three retries.
	 */
	public RetryHandler() {
		this(3, false, 0);
	}

	@Override
	public boolean retryRequest(final IOException exception,
			final int executionCount, final HttpContext context) {
		if (exception == null) {
			throw new IllegalArgumentException(
					"Exception parameter may not be null");
		}
		if (context == null) {
			throw new IllegalArgumentException("HTTP context may not be null");
		}
		// executionCount is the number of executions so far. With retryCount 3, failures on
		// executions 1 to 3 may be retried, and execution 4 is the last.
		if (executionCount > retryCount) {
			return false;
		}
		// The only case that returns true: the server accepted the connection but sent no
		// response.
		if (exception instanceof NoHttpResponseException) {
			return true;
		} else if (exception instanceof InterruptedIOException) {
			return false;
		}
		else if (exception instanceof UnknownHostException) {
			return false;
		}
		else if (exception instanceof SSLHandshakeException) {
			return false;
		}

		return false;
	}

	public boolean isRequestSent() {
		return requestSent;
	}

	public int getRetryCount() {
		return retryCount;
	}

}
