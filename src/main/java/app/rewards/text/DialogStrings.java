/*
 * Holds dialog texts in static fields that start empty and are filled from string resources by
 * load. load must run with a Context before any field is read.
 */
package app.rewards.text;

import android.content.Context;

import java.util.Locale;

import fendator.freecryptogram.R;

public class DialogStrings {

	public static String language = "eng";
	public static String connectionTitle = "";
	public static String noConnectionMessage = "";
	public static String retryButton = "";
	public static String exitButton = "";
	public static String vpnMessage = "";
	public static String permissionTitle = "";
	public static String permissionMessage = "";
	public static String permissionDenied = "";
	public static String inactiveAccountMessage = "";
	/**
	 * load never assigns this field, so it keeps its empty value.
	 */
	public static String importantMessage = "";

	public static void load(Context context) {
		// Only the language code is compared, so es-MX and es-ES both give "esp", while fr or de
		// give "eng".
		language = Locale.getDefault().getLanguage().equals("es") ? "esp" : "eng";
		connectionTitle = context.getString(R.string.connection_title);
		noConnectionMessage = context.getString(R.string.no_connection_message);
		retryButton = context.getString(R.string.retry_button);
		exitButton = context.getString(R.string.exit_button);
		vpnMessage = context.getString(R.string.vpn_message);
		permissionTitle = context.getString(R.string.permission_title);
		permissionMessage = context.getString(R.string.permission_message);
		permissionDenied = context.getString(R.string.permission_denied);
		inactiveAccountMessage = context.getString(R.string.inactive_account_message);
	}
}
