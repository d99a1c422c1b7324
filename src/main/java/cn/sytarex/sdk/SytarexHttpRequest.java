package cn.sytarex.sdk;

import cn.sytarex.multipart.DownloadCallback;
import cn.sytarex.multipart.FileBody;
import cn.sytarex.multipart.ProgressHttpEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * One HTTP call to a URL the caller built. Query parameters go into the URI. A POST sends its form
 * fields URL-encoded, or, once a file part is added, as a multipart body with the fields as text
 * parts. A GET sends no body. The callback, when given, hears upload progress of the body and
 * download progress of a downloaded file.
 */
public class SytarexHttpRequest {

	public enum HttpMethod {
		GET,
		POST
	}

	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Consts.UTF_8);

	private final HttpMethod method;
	private final String url;
	private final DownloadCallback callback;
	private final ArrayList<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
	private final ArrayList<FileBody> fileParts = new ArrayList<FileBody>();

	public SytarexHttpRequest(HttpMethod method, String url) {
		this(method, url, null);
	}

	public SytarexHttpRequest(HttpMethod method, String url, DownloadCallback callback) {
		this.method = method;
		this.url = url;
		this.callback = callback;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public void addQueryParam(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	public void addFormParam(NameValuePair pair) {
		formParams.add(pair);
	}

	/** The same as addFormParam. */
	public void addNameValuePair(NameValuePair pair) {
		addFormParam(pair);
	}

	/** The same as addFormParam with a BasicNameValuePair. */
	public void putParam(String name, String value) {
		addFormParam(new BasicNameValuePair(name, value));
	}

	public void addFilePart(FileBody part) {
		fileParts.add(part);
	}

	/**
	 * Sends the request and returns the response body as text. A status outside 2xx throws
	 * HttpConnectionResultException with that status.
	 */
	public String execute(HttpClient client, RequestHeaders headers) throws IOException {
		SdkHttpResponse response = send(client, headers);
		try {
			return response.getText();
		} finally {
			response.release();
		}
	}

	/**
	 * Sends the request and writes the response body to file, creating its folder, and returns
	 * the file. A status outside 2xx throws HttpConnectionResultException with that status.
	 */
	public File download(HttpClient client, RequestHeaders headers, File file) throws IOException {
		SdkHttpResponse response = send(client, headers);
		HttpResponse httpResponse = response.getResponse();
		if (callback != null && httpResponse.getEntity() != null) {
			httpResponse.setEntity(new ProgressHttpEntity(httpResponse.getEntity(), callback, false));
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			in = response.getContent();
			if (in != null) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) >= 0) {
					out.write(buffer, 0, len);
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			response.release();
		}
		return file;
	}

	private SdkHttpResponse send(HttpClient client, RequestHeaders headers) throws IOException {
		HttpUriRequest request = build();
		headers.applyHeaders(client, request);
		SdkHttpResponse response = new SdkHttpResponse(client.execute(request));
		response.setRequest(request);
		int status = response.getStatusCode();
		if (status < 200 || status >= 300) {
			response.release();
			throw new HttpConnectionResultException(status);
		}
		return response;
	}

	private HttpUriRequest build() throws IOException {
		URI uri;
		try {
			uri = new URIBuilder(url).addParameters(queryParams).build();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		if (method == HttpMethod.GET) {
			return new HttpGet(uri);
		}
		HttpPost post = new HttpPost(uri);
		HttpEntity entity;
		if (fileParts.isEmpty()) {
			entity = new UrlEncodedFormEntity(formParams, Consts.UTF_8);
		} else {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Consts.UTF_8);
			for (NameValuePair pair : formParams) {
				builder.addTextBody(pair.getName(), pair.getValue(), TEXT_UTF8);
			}
			for (FileBody part : fileParts) {
				builder.addBinaryBody(part.getName(), part.getFile(), ContentType.DEFAULT_BINARY,
						part.getValue());
			}
			entity = builder.build();
		}
		post.setEntity(callback == null ? entity : new ProgressHttpEntity(entity, callback, true));
		return post;
	}
}
