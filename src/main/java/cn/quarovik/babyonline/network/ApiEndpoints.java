/*
 * Keeps the server address and endpoint URLs as mutable static strings that the network runnables
 * read. The URL fields without an initializer start null and are assigned from outside this class,
 * for example from a server response.
 */
package cn.quarovik.babyonline.network;

public class ApiEndpoints {
	public static String baseUrl = "http://api.dev.example";
	public static String camerasUrl;
	public static String videosUrl;
	public static String updateUserInfoUrl;
	public static String resetPasswordConfirmationUrl;
	public static String resendPasswordConfirmationUrl;
	public static String resetPasswordUrl;
	public static String updatePasswordUrl;
	
	public static String announcementsUrl;
	public static String feedbacksUrl;
	
	// oauth获取token
	public static String tokenUrl = baseUrl + "/oauth/token";
	public static String revokeUrl = baseUrl + "/oauth/revoke";
	public static String oauthTokenUrl = baseUrl + "/oauth/token";
	public static String parentsMeUrl = baseUrl + "/parents/me";
	public static String resetPasswordConfirmationsUrl = baseUrl + "/reset_password_confirmations";
	public static String appsUrl = baseUrl + "/apps";

	/**
	 * Switches baseUrl to the demo host when yes is true and to the HTTPS host otherwise, then
	 * rebuilds the six derived URLs. Call it before any runnable reads them, because they were
	 * concatenated from the old base at class load and do not follow baseUrl by themselves.
	 */
	public static void useDemoServer(boolean yes) {
		if (yes) {
			baseUrl = "http://api.demo.dev.example";
		} else {
			 baseUrl = "https://api.example";
		}
		// oauth获取token
		tokenUrl = baseUrl + "/oauth/token";
		revokeUrl = baseUrl + "/oauth/revoke";
		oauthTokenUrl = baseUrl + "/oauth/token";
		parentsMeUrl = baseUrl + "/parents/me";
		resetPasswordConfirmationsUrl = baseUrl + "/reset_password_confirmations";
		appsUrl = baseUrl + "/apps";
	}
}
