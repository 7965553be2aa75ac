/*
 * Requests a device id from the registration endpoint in the background and stores it through
 * AppConfig.saveDeviceId. startRegistration puts the context in a static field first, because the
 * task reads it from there when the request runs.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import app.rewards.data.AppConfig;
import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;

public class DeviceReporter {

	public static Context context;
	public static ApiClient client = new ApiClient();

	public static void startRegistration(Context context) {
		DeviceReporter.context = context;
		try {
			new DeviceReportTask().execute();
		} catch (Exception e) {
			return;
		}
	}
	
	public static class DeviceReportTask extends AsyncTask<Void, Void, String>
	{
	    @Override
	    protected String doInBackground(Void... params) {
	        try {
	        	return client.requestString(ApiEndpoints.getRegistrationUrl(), context);
	        } catch (Exception e) {
	        	return "";
	        }
	    }

	    @Override
	    protected void onPostExecute(String result) {
			// An empty reply, a failed request or any reply containing "Err" saves nothing.
			// Newlines are stripped from a stored id.
			if (!result.trim().equals("") && !result.contains("Err"))
				AppConfig.saveDeviceId(result.replace("\n", ""));
	    }
	}
}
