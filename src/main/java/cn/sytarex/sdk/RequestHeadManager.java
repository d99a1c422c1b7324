package cn.sytarex.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.sytarex.sdk.model.ResponseResult;
import cn.sytarex.support.JsonUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Base of the API clients: it owns their HttpClient, the device headers sent with every request
 * and the api token. A non-empty token goes out as the access_token query parameter. Responses are
 * JSON parsed with Gson into the caller's result class.
 */
public abstract class RequestHeadManager implements SubApi {

	/** The code the server puts in a successful result. */
	public static final int CODE_SUCCESS = 1000;

	private static final String TOKEN_PARAM = "access_token";
	private static final int TIMEOUT_MS = 30000;

	private final RequestHeaders headers;
	private final HttpClient client;
	private volatile String token;

	public RequestHeadManager(Context context) {
		headers = new RequestHeaders(context);
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
				.setSocketTimeout(TIMEOUT_MS).build();
		client = HttpClientBuilder.create().setRetryHandler(new RetryHandler())
				.setDefaultRequestConfig(config).build();
	}

	/** An empty or null token stops the token from being sent. */
	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	/** Sends the request and parses the body into clazz; an empty body gives null. */
	protected <T> T exec(SytarexHttpRequest request, Class<T> clazz) throws IOException {
		addToken(request);
		String body = request.execute(client, headers);
		return JsonUtils.fromJson(body, clazz);
	}

	/** Sends the request and stores the body in the file at localPath. */
	protected File exec(SytarexHttpRequest request, String localPath) throws IOException {
		addToken(request);
		return request.download(client, headers, new File(localPath));
	}

	/**
	 * Throws SytarexException with the result's code and message unless the code is CODE_SUCCESS;
	 * a missing result throws it with ERROR_FAILED.
	 */
	protected void assertResult(ResponseResult result) throws SytarexException {
		if (result == null) {
			throw new SytarexException(ResultCodes.ERROR_FAILED, "Empty response");
		}
		if (result.getCode() != CODE_SUCCESS) {
			throw new SytarexException(result.getCode(), result.getMessage());
		}
	}

	private void addToken(SytarexHttpRequest request) {
		String current = token;
		if (!TextUtils.isEmpty(current)) {
			request.addQueryParam(TOKEN_PARAM, current);
		}
	}
}
