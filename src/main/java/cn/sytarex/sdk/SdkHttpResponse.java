/*
 * Wraps an Apache HttpResponse together with the request, messages and error set on it, and reads
 * its body as a stream or as text. getContent unwraps gzip-encoded entities. getText takes the
 * charset from the Content-Type header through parseCharset, then readStream reads and closes the
 * stream. release consumes the entity and drops the response. After that, getStatusCode returns -1
 * and getContent returns null. getText needs a response with an entity and a Content-Type header,
 * and it consumes the stream, so call it once and before release.
 */
package cn.sytarex.sdk;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * http请求返回的数据的封装。直接使用这里的方法获取返回的数据对获取内容来说是比较方便的，这里提供了获取内容流以及直接获取文本的两种方式。
 */
public class SdkHttpResponse {
	

	public static final String DEFAULT_CHARSET = "utf-8";
	
	private static final String LOG_TAG = "SytarexHttpResponse";

	private HttpResponse response;
	private HttpUriRequest request;
	private List<HttpMessage> messages;
	private Throwable error;

	public SdkHttpResponse(final HttpResponse response) {
		this.response = response;
	}
	
	/**
	 * Package-private, so only code in this package attaches the request, messages and error after
	 * construction.
	 */
	void setRequest(HttpUriRequest request) {
		this.request = request;
	}

	void setMessages(List<HttpMessage> messages) {
		this.messages = messages;
	}

	void setError(Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public InputStream getContent() throws IllegalStateException, IOException {
		HttpEntity entity=response==null?null:response.getEntity();
		InputStream content = null;
		if (entity != null) {
			content = entity.getContent();
			final Header enc = entity.getContentEncoding();
			final String enStr = enc == null ? null : enc.getValue();
			// Uses a substring match, so both "gzip" and "x-gzip" encodings get decompressed.
			if (enStr != null && enStr.contains("gzip")) {
				content = new GZIPInputStream(content);
			}
		}
		return content;
	}

	public int getStatusCode() {
		// Stays -1 when there is no response or status line, for example after release.
		int code = -1;
		if (response != null) {
			StatusLine line = response.getStatusLine();
			if (line != null) {
				code = line.getStatusCode();
			}
		}
		return code;
	}

	public void release() throws IOException {
		if (response == null || response.getEntity() == null) {
			return;
		}
		try {
			response.getEntity().consumeContent();
		} catch (final IOException e) {
			// An IOException reaches the caller. Any other exception is only logged. Either way,
			// finally clears the response.
			throw e;
		} catch (final Exception e) {
			Log.w(LOG_TAG, "Meet exception when release a KscHttpResponse.", e);
		} finally {
			this.response = null;
		}
	}

	public String getText() throws IllegalStateException, IOException {
		String charset = parseCharset(this.response.getEntity()
				.getContentType().getValue());
		return readStream(getContent(), charset);
	}

	private String readStream(final InputStream stream, final String charset)
			throws IOException {
		// With no entity, getContent returns null and the text is null.
		if (stream == null || charset == null) {
			return null;
		}
		try {
			final BufferedReader br = new BufferedReader(
					new InputStreamReader(stream, charset));
			final StringWriter sw = new StringWriter();
			char[] buffer = new char[8192];
			int l = 0;
			while ((l = br.read(buffer)) > 0) {
				sw.write(buffer, 0, l);
			}
			String bodyStr = sw.toString();
			// Logs the whole body at debug level.
			Log.d("RequestContent",bodyStr);
			return bodyStr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * Parser 返回数据的编码
	 * 
	 * @param type
	 *            contentType
	 * @return the charset, or utf-8 if none is given
	 */
	public String parseCharset(final String type) {
		String charset = DEFAULT_CHARSET;
		if (!TextUtils.isEmpty(type)) {
			String[] params = type.split(";");
			String[] chars = null;
			String param = null;
			for (String s : params) {
				param = s.trim();
				// Example: "text/html; charset=GBK" splits into "text/html" and " charset=GBK".
				// Trimming and splitting on "=" gives "GBK". Only the first charset parameter is
				// read. "charset=" keeps utf-8.
				if (param.startsWith("charset")) {
					chars = param.split("=", 2);
					if (chars.length == 2 && !TextUtils.isEmpty(chars[1])) {
						charset = chars[1].trim();
					}
					break;
				}
			}
		}
		return charset;
	}
}
