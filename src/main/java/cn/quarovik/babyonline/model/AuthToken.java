package cn.quarovik.babyonline.model;

/**
 * The OAuth client of the app and the tokens of the signed-in user.
 */
public class AuthToken {
	public String appId;
	public String appSecret;
	public String accessToken;
	public String refreshToken;

	public AuthToken(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
