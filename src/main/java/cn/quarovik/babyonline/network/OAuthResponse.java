/*
 * Carries the outcome of an OAuth-protected request: a numeric error type, the HTTP status code
 * and the response body, each filled in by the code that performs the request.
 */
package cn.quarovik.babyonline.network;

public class OAuthResponse {
	private int errorType;
	private int statusCode;
	private String body;

	/**
	 * 1 - invalid_client, 2 - invalid_resource_owner, 3 - invalid_request
	 */
	public int getErrorType() {
		return errorType;
	}

	public void setStatusCode(int responseCode) {
		statusCode = responseCode;
	}

	/**
	 * Unrecognized or null types leave errorType unchanged, so it stays 0 unless an earlier call
	 * set it.
	 */
	public void parseErrorType(String type) {

		if ("invalid_client".equals(type)) {
			errorType = 1;
		} else if ("invalid_resource_owner".equals(type)) {
			errorType = 2;
		} else if ("invalid_request".equals(type)) {
			errorType = 3;
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

}
