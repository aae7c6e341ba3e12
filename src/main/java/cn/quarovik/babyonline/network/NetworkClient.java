/*
 * Wraps Apache Oltu OAuth2 calls for the runnables in this package. login and refreshToken post to
 * token endpoints and, on success, write new access and refresh tokens into the AuthToken passed
 * in. On an OAuth problem they return an OAuthResponse whose error type is parsed from the error
 * code, and null otherwise. request sends a bearer-authorized call via sendRequest and, on a 401,
 * refreshes once and retries. Resource calls use the shared HttpClient, while token calls use
 * URLConnectionClient.
 */
package cn.quarovik.babyonline.network;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthBearerClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.client.response.OAuthResourceResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.util.LogUtil;

/**
 * Holds one lazily created instance and one shared HttpClient. Only the HttpClient getter locks.
 */
public class NetworkClient {

	private static NetworkClient instance;
	/**
	 * Built on the first getHttpClient call and reused by sendRequest and LoadImageRunnable.
	 */
	public static HttpClient httpClient;

	private NetworkClient() {

	}

	public static NetworkClient getInstance() {
		if (instance == null) {
			instance = new NetworkClient();
		}
		return instance;
	}

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			final HttpParams params = new BasicHttpParams();

			// Timeouts are in milliseconds: 2 s to connect and 5 s waiting for data.
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(params, 2000);
			org.apache.http.params.HttpConnectionParams.setSoTimeout(params, 5000);

			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// A thread-safe connection manager lets runnables on different threads share this
			// single client.
			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(connectionManager, params);
		}
		return httpClient;
	}

	/**
	 * A null return is what request treats as a successful refresh; it is also returned when the
	 * problem exception carries no error code. On success the new tokens are written into account,
	 * so later sendRequest calls use them.
	 */
	public OAuthResponse refreshToken(AuthToken account) throws OAuthSystemException {	
		OAuthResponse response = null;
		LogUtil.info("refreshToken uid: " + account.appId);
		OAuthClientRequest request = OAuthClientRequest
				.tokenLocation(ApiEndpoints.oauthTokenUrl)
				.setClientId(account.appId)
				.setClientSecret(account.appSecret)
				.setRefreshToken(account.refreshToken)
				.setGrantType(GrantType.REFRESH_TOKEN)
				.buildBodyMessage();
		OAuthClient client = new OAuthClient(new URLConnectionClient());

		OAuthJSONAccessTokenResponse tokenResponse = null;

		String error = null;
		try {
			tokenResponse = client.accessToken(request);
		} catch (OAuthProblemException e) {
			error = e.getError();
			LogUtil.info("refreshToken error:" + error);
		}

		if(tokenResponse != null){ 
			account.setAccessToken(tokenResponse.getAccessToken());
			account.setRefreshToken(tokenResponse.getRefreshToken());
		}else if(error != null){
			response = new OAuthResponse();
			response.parseErrorType(error);
		}

		return response;
	}
	
	//用户登录
	public OAuthResponse login(AuthToken account, String username, String password) throws OAuthSystemException {		
		// Same flow as refreshToken but with the password grant against ApiEndpoints.tokenUrl; the
		// account's tokens are replaced only when a token comes back.
		OAuthResponse response = null;
		OAuthClientRequest request = OAuthClientRequest
				.tokenLocation(ApiEndpoints.tokenUrl)
				.setClientId(account.appId)
				.setClientSecret(account.appSecret)
				.setUsername(username)
				.setPassword(password)
				.setGrantType(GrantType.PASSWORD)
				.buildBodyMessage();
		OAuthClient client = new OAuthClient(new URLConnectionClient());

		OAuthJSONAccessTokenResponse loginToken = null;

		String error = null;
		try {
			loginToken = client.accessToken(request);
		} catch (OAuthProblemException e) {
			error = e.getError();
			LogUtil.info("login error:" + error);
		}

		if(loginToken != null){ 
			account.accessToken = loginToken.getAccessToken();
			account.refreshToken = loginToken.getRefreshToken();
		}else if(error != null){
			response = new OAuthResponse();
			response.parseErrorType(error);
		}

		return response;
	}


	/**
	 * Example: the first call returns 401, refreshToken returns null, so sendRequest runs once
	 * more with the new token and its result is returned whatever its status. If the refresh
	 * returns an error response instead, that replaces the 401 and callers read its error type.
	 */
	public OAuthResponse request(AuthToken account, String url, String method, String body) throws OAuthSystemException{
		LogUtil.info("url:"+url);
		OAuthResponse resource = sendRequest(account, url, method, body);
		// A null result from sendRequest skips the refresh and is returned as null.
		if (resource != null && HttpStatus.SC_UNAUTHORIZED == resource.getStatusCode()) {
			resource = refreshToken(account);
			if (resource == null) { // refresh success
				resource = sendRequest(account, url, method, body);
			}
		}
		
		return resource;
	}
	
	/**
	 * The access token is sent in the Authorization header and method is passed through unchanged.
	 * Returns null when Oltu throws OAuthProblemException, otherwise a response holding the status
	 * code and body.
	 */
	public OAuthResponse sendRequest(AuthToken account, String url, String method, String body) throws OAuthSystemException{
		OAuthClientRequest request = new OAuthBearerClientRequest(url)
		.setAccessToken(account.accessToken).buildHeaderMessage();
		OAuthClient client = new OAuthClient(new OAuthHttpClient(getHttpClient()));

		// A null body leaves the request without one, as the GET and POST calls in this package
		// do.
		if(body!=null){
			request.setBody(body);
		}

		OAuthResourceResponse oAuthResource = null;
		
		try {
			oAuthResource = client.resource(request, method, OAuthResourceResponse.class);
		} catch (OAuthProblemException e) {
			e.printStackTrace();
		}

        OAuthResponse rtnResponse = null;
		if(oAuthResource!=null){
			int resCode = oAuthResource.getResponseCode();
			
			rtnResponse = new OAuthResponse();
			rtnResponse.setStatusCode(resCode);
			rtnResponse.setBody(oAuthResource.getBody());
		}
		return rtnResponse;
	}
}
