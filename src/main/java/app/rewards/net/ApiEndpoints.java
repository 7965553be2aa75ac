/*
 * Builds each backend URL by appending a fixed path to a base copied from AppConfig's server URL.
 * refresh must run before the getters. Until it does, base is empty and each method returns only
 * its path, such as "/info".
 */
package app.rewards.net;

import android.content.Context;

import app.rewards.data.AppConfig;

// The backend's URLs, built on the server URL that AppConfig holds
public class ApiEndpoints {

	private static String base = "";

	/**
	 * The context is unused. Because the base is copied, a later change to AppConfig's server URL
	 * only takes effect on the next refresh.
	 */
	public static void refresh(Context context) {
		base = AppConfig.getServerUrl();
	}

	public static String serverInfoUrl() { return base + "/info"; }
	// a one-time token; the caller sends it back encrypted as the request's "da"
	public static String getSecureUrl() { return base + "/token"; }
	public static String configUrl() { return base + "/config"; }
	public static String getRegistrationUrl() { return base + "/device"; }
	public static String country() { return base + "/country"; }
	public static String register() { return base + "/register"; }
	public static String getUserUrl() { return base + "/user"; }
	public static String getGamesEndpoint() { return base + "/games"; }
	public static String getCompleteTaskEndpoint() { return base + "/completeTask"; }
	public static String getReferalEndpoint() { return base + "/referal"; }
	public static String getVerifyUrl() { return base + "/verifyCode"; }
	public static String getSubmitUrl() { return base + "/submitReferal"; }
	public static String getListUrl() { return base + "/referals"; }
	public static String getInstructionsEndpoint() { return base + "/instructions"; }
	public static String promoCodeUrl() { return base + "/promoCode"; }
	public static String validateUrl() { return base + "/redeemCode"; }
	public static String getWaitUrl() { return base + "/wait"; }
	public static String getClaimUrl() { return base + "/claim"; }
	/**
	 * Unlike the other paths this one ends in a slash, so any text appended to it becomes a
	 * further path segment.
	 */
	public static String getPriceUrl() { return base + "/price/"; }
}
