/*
 * Keeps the app's settings and signed-in user in static fields, so one copy is shared by the whole
 * process. The public string fields are written and read directly by other code, while the private
 * ones go through setters and getters. init must run before setEmail, saveDeviceId or any Prefs
 * method, because it creates the preferences file handle those calls use. init also loads the
 * server URL and the app version. A serverUrl already stored in the "config" preferences file wins
 * over the resource default, which is how the tests point the app at their own server.
 */
package app.rewards.data;

import android.content.Context;
import android.content.SharedPreferences;

import fendator.freecryptogram.R;

// The settings that LogoActivity loads from the server, the signed-in user and the stored preferences
public class AppConfig {

	/**
	 * Every public setting starts as an empty string, so code that reads one before it is loaded
	 * gets "" rather than null.
	 */
	public static String latestVersion = "";
	public static String useHttps = "";
	public static String vpnCheckEnabled = "";
	public static String interstitialPercent = "";
	public static String dialogMessages = "";
	public static String linkItems = "";
	public static String privacyPolicyUrl = "";
	public static String unityAdsEnabled = "";
	public static String startAppEnabled = "";
	public static String unityGameId = "";
	public static String adColonyAppId = "";
	public static String adColonyZoneId = "";
	public static String requirePlayStoreInstall = "";
	public static String appLovinEnabled = "";
	public static String useVolley = "";
	public static String pseudoId = "";
	public static String remoteToken = "";
	// settings the app receives and does not read
	public static String configValue24, configValue25, configValue27, configValue28, configValue30, configValue31, configValue32, configValue33,
			configValue34, configValue35, configValue36, configValue37, configValue38, configValue39, configValue41, configValue44,
			configValue45, configValue46, configValue47, configValue49, configValue57, configValue58, configValue59, configValue60,
			configValue61, configValue62, configValue63, configValue64, configValue65, configValue66, configValue67, configValue68,
			configValue69, configValue70, configValue71, configValue72, configValue73, configValue74, configValue75, configValue76,
			configValue77, configValue78, configValue79, configValue80, configValue81, configValue82, configValue83, configValue84,
			configValue85, configValue86, configValue87, configValue88, configValue89, configValue90, configValue91, configValue92,
			configValue93, configValue94, configValue95, configValue96, configValue97, configValue98, configValue100, configValue103;

	/**
	 * These private settings also start empty. configValue52 to configValue101 below have no
	 * initializer, so they stay null until their setters run.
	 */
	private static String minGramPoints = "";
	private static String coinRate = "";
	private static String claimIntervalHours = "";
	private static String accountEnabled = "";
	private static String maintenanceMode = "";
	private static String serverUrl = "";
	private static String appLink = "";
	private static String ip = "";
	private static String configValue52, configValue53, configValue54, configValue101;
	private static String sslFlag;
	private static String waitTime = "";
	private static String remoteKey = "";
	private static String importantMessageFlag = "";
	private static String appVersion = "";
	/**
	 * Stays null until init runs. setEmail, saveDeviceId and every Prefs method throw
	 * NullPointerException if they are called first.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * Starts as an empty UserData, so getUser never returns null unless setUser is given null.
	 */
	private static UserData user = new UserData();

	/**
	 * It must run once, with any Context of the app, before the preference-backed methods are
	 * used.
	 */
	public static void init(Context context) {
		sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// A value saved earlier under "serverUrl" wins. The resource string is used only when that
		// key is absent.
		serverUrl = sharedPreferences.getString("serverUrl", context.getString(R.string.server_url));
		try {
			// versionName comes from the installed package's info.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// If the package lookup fails, the version becomes "" instead of failing init.
			appVersion = "";
		}
	}

	public static String getAppVersion() { return appVersion; }

	public static UserData getUser() { return user; }
	public static void setUser(UserData userData) { user = userData; }

	/**
	 * Each call builds a new Prefs with no state of its own. Every instance reads and writes the
	 * same shared preferences.
	 */
	public static Prefs getPrefs() { return new Prefs(); }

	/**
	 * apply writes to disk in the background, but Prefs.getEmail sees the new value at once
	 * through the same SharedPreferences object.
	 */
	public static void setEmail(String email) {
		sharedPreferences.edit().putString("email", email).apply();
	}

	public static void saveDeviceId(String deviceId) {
		sharedPreferences.edit().putString("deviceId", deviceId).apply();
	}

	public static String getMinGramPoints() { return minGramPoints; }
	public static void setMinGramPoints(String value) { minGramPoints = value; }

	public static String getCoinRate() { return coinRate; }
	public static void setCoinRate(String value) { coinRate = value; }

	public static String getClaimIntervalHours() { return claimIntervalHours; }
	public static void setClaimIntervalHours(String value) { claimIntervalHours = value; }

	public static String getAccountEnabled() { return accountEnabled; }
	public static void setAccountEnabled(String value) { accountEnabled = value; }

	public static String getMaintenanceMode() { return maintenanceMode; }
	public static void setMaintenanceMode(String value) { maintenanceMode = value; }

	/**
	 * Until init runs this is "". setServerUrl changes only the in-memory value and leaves the
	 * stored "serverUrl" preference as it was.
	 */
	public static String getServerUrl() { return serverUrl; }
	public static void setServerUrl(String value) { serverUrl = value; }

	public static String getAppLink() { return appLink; }
	public static void setAppLink(String value) { appLink = value; }

	public static String getIp() { return ip; }
	public static void setIp(String value) { ip = value; }

	public static void setConfigValue52(String value) { configValue52 = value; }
	public static void setConfigValue53(String value) { configValue53 = value; }
	public static void setConfigValue54(String value) { configValue54 = value; }
	public static void setConfigValue101(String value) { configValue101 = value; }

	public static String getSslFlag() { return sslFlag; }

	public static void setWaitTime(String value) { waitTime = value; }
	public static void setRemoteKey(String value) { remoteKey = value; }
	public static void setImportantMessageFlag(String value) { importantMessageFlag = value; }

	/**
	 * Every getter returns "" when its key has never been written.
	 */
	public static class Prefs {
		public String getCountry() { return sharedPreferences.getString("country", ""); }
		/**
		 * Like setEmail, this is stored with apply, so the write finishes in the background.
		 */
		public void setCountry(String country) { sharedPreferences.edit().putString("country", country).apply(); }
		public String getEmail() { return sharedPreferences.getString("email", ""); }
	}
}
