/*
 * Looks up the device's country code from the ip-api.com service for the IP in AppConfig.getIp()
 * and saves it as the preference country that AppUtils.getCountryCodes prefers. The static context
 * must be assigned before fetchCountryCode runs, because the background request reads it.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import app.rewards.data.AppConfig;
import app.rewards.net.ApiClient;

public class CountryLookup {

	public static Context context;
	public static ApiClient client = new ApiClient();

	public static void fetchCountryCode() {
		try {
			new CountryLookupTask().execute();
		} catch (Exception e) {
			return;
		}
	}
	
	public static class CountryLookupTask extends AsyncTask<Void, Void, String>
	{
	    @Override
	    protected String doInBackground(Void... params) {
	        try {
				return client.requestJson("http://ip-api.com/json/" + AppConfig.getIp(), context).getString("countryCode");
	        } catch (Exception e) {
	        	return "";
	        } 
	    }

	    @Override
	    protected void onPostExecute(String result) {
			// A failed request returns "", which leaves the saved country unchanged. Newlines are
			// stripped before saving.
			if (!result.trim().equals(""))
				AppConfig.getPrefs().setCountry(result.replace("\n", ""));
	    }
	}
}
