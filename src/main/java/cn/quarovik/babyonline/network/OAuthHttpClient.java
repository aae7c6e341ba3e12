/*
 * Adapts Apache HttpClient to Oltu's client interface. execute turns the method name into a
 * request object, attaches the form body and the headers, runs the request and reads the whole
 * body as UTF-8. It then wraps the body, content type and status in Oltu's custom response,
 * whatever the status. I/O failures become OAuthSystemException, and the request is always aborted
 * in finally. shutdown does nothing, so the wrapped client stays with whoever created it.
 */
package cn.quarovik.babyonline.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthClientResponse;
import org.apache.oltu.oauth2.client.response.OAuthClientResponseFactory;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

/**
 * Oltu client on the app's Apache HttpClient that hands back every status with its body. Oltu's
 * URLConnectionClient throws for statuses from 402 up, and its HttpClient4 sends PUT as GET.
 */
class OAuthHttpClient implements org.apache.oltu.oauth2.client.HttpClient {
	private final HttpClient httpClient;

	OAuthHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	@Override
	public <T extends OAuthClientResponse> T execute(OAuthClientRequest request, Map<String, String> headers,
			String requestMethod, Class<T> responseClass) throws OAuthSystemException, OAuthProblemException {
		HttpRequestBase method;
		// Any other method name, including null or DELETE, becomes GET.
		if ("POST".equals(requestMethod)) {
			method = new HttpPost(request.getLocationUri());
		} else if ("PUT".equals(requestMethod)) {
			method = new HttpPut(request.getLocationUri());
		} else {
			method = new HttpGet(request.getLocationUri());
		}
		try {
			// Only POST and PUT can carry an entity, so a body given with GET is dropped.
			if (request.getBody() != null && method instanceof HttpEntityEnclosingRequestBase) {
				StringEntity entity = new StringEntity(request.getBody(), "UTF-8");
				entity.setContentType("application/x-www-form-urlencoded");
				((HttpEntityEnclosingRequestBase) method).setEntity(entity);
			}
			// Headers passed in are set first and the request's own headers after them; setHeader
			// replaces, so the request's value wins when both name the same header.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					method.setHeader(header.getKey(), header.getValue());
				}
			}
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				method.setHeader(header.getKey(), header.getValue());
			}
			HttpResponse response = httpClient.execute(method);
			HttpEntity entity = response.getEntity();
			// A response with no entity gives an empty body, not null.
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			String contentType = entity == null || entity.getContentType() == null ? null
					: entity.getContentType().getValue();
			// Response headers are not copied; an empty map is passed instead.
			return OAuthClientResponseFactory.createCustomResponse(body, contentType,
					response.getStatusLine().getStatusCode(), new HashMap<String, List<String>>(), responseClass);
		} catch (IOException e) {
			throw new OAuthSystemException(e);
		} finally {
			// Runs after the body has been read in full, and also when execute or reading throws.
			method.abort();
		}
	}

	@Override
	public void shutdown() {
	}
}
