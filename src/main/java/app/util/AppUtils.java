/*
 * Static helpers that activities call directly: network and VPN checks, status bar colouring,
 * alert dialogs, ad display gated by a configured percentage, private file writing, and string
 * formatting for hex, MAC addresses and 16-character padding. getCountryCodes combines the device
 * locale with the preference country, which CountryLookup fills in from an IP lookup. No helper
 * keeps state between calls.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.rewards.data.AppConfig;

import fendator.freecryptogram.Activities.LogoActivity;

import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings("deprecation")
public class AppUtils {	
	
	/**
	 * Returns true only when AppConfig.vpnCheckEnabled is the string "true" and the VPN network
	 * reports connected or connecting. When there is no VPN network info, or anything throws, the
	 * result is false.
	 */
	public static boolean isVpnActive(Context context){
		
		if(AppConfig.vpnCheckEnabled != null && AppConfig.vpnCheckEnabled.equals("true")) {    			
				
			try {
				ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
				return networkInfo.isConnectedOrConnecting();
			}catch (Exception e) {
				return false;
			}
		}
		
		return false;
	}
		
	/**
	 * Writes data to the app's private internal file and replaces any earlier content.
	 * Try-with-resources closes the writer, and any failure returns false instead of throwing.
	 */
	public static boolean writeToFile(Context context, String data, String file) {
	  try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(file, Context.MODE_PRIVATE))) {
	    outputStreamWriter.write(data);
	    return true;
	  }
	  catch (Exception e) {
	    return false;
	  }
	}
	
	
	public static void hideKeyboard(Activity activity) {	   
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);	   
	    //Find the currently focused view, so we can grab the correct window token from it.
	    View view = activity.getCurrentFocus();	    //If no view currently has focus, create a new one, just so we can grab a window token from it
	    if (view == null) {
	        view = new View(activity);
	    }
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	//VERIFICA CONEXION A INTERNET
	public static boolean isNetworkConnected(Context context) {
		  // Returns false when there is no active network or when one exists but is not yet
		  // connected.
		  ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		  return (activeNetwork != null && activeNetwork.isConnected());
	}
	
	public static void applyDarkStatusBar(Activity myActivity) {
		// Status bar colouring needs API 21, so on older devices both colour methods do nothing.
		// The system-bar flag must be set for setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	    
		    Window window = myActivity.getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(Color.parseColor("#00172B"));
		}	
	}
	
	public static void setStatusBarColor(Activity myActivity, String color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	    
		    Window window = myActivity.getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(Color.parseColor(color));
		}	
	}
			
	public static void showInterstitialAd(Context context, Activity activity, boolean showAlways) {

		// nextInt(100) gives 0 to 99, so the ad shows on about maxPercent percent of calls. For
		// example, interstitialPercent "30" lets 0 to 29 through. A missing or non-numeric setting
		// keeps the default of 70, and showAlways skips the draw.
		Random generator = new Random();		
		int random = generator.nextInt(100);			
		int maxPercent = 70;
		
		try {
			maxPercent = Integer.parseInt(AppConfig.interstitialPercent);			
		}catch (Exception e) {}		
		
		if(random < maxPercent || showAlways) { 		
			// The ad is shown only if already loaded. Exceptions from the shared ad object are
			// swallowed, yet the log still reports entry.
			try {
				if(LogoActivity.interstitialAd.isReady()){
					LogoActivity.interstitialAd.showAd();
				}
			}catch (Exception e) {}
			Log.d("APPLOG", "Enter ShowAdsBetActi");
		}else {
			Log.d("APPLOG", "NO ENTER ShowAdsBetActi");
		}				
	}
	
	/**
	 * Shows a non-cancelable alert whose OK button only dismisses it. showErrorCodeDialog appends
	 * the code to the same message, and showMessageDialog shows the caller's text instead.
	 */
	public static void showErrorDialog(Context context) {
	  new AlertDialog.Builder(context)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	     .setTitle("")
	     .setMessage("An error has occurred, try again")
	     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
	         }
	     })
	    .setCancelable(false)
	    .show();
	}
	
	public static void showErrorCodeDialog(Context context, int errorCode) {
	  new AlertDialog.Builder(context)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	     .setTitle("")
	     .setMessage("An error has occurred, try again. E: "+errorCode)
	     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
	         }
	     })
	    .setCancelable(false)
	    .show();
	}
	
	public static void showRewardedAd() {		
		if(LogoActivity.maxRewardedAd.isReady()) {
			LogoActivity.maxRewardedAd.showAd();
		}		
	}
	
	public static void showMessageDialog(Context context, String message) {
	  new AlertDialog.Builder(context)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	     .setTitle("")
	     .setMessage(message)
	     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {}
	     })
	    .setCancelable(false)
	    .show();
	}				
	
	public static void showLinkDialog(final Activity activity, Context context, String message, final String link, String messageLink) {
		
		final SpannableString linkify = new SpannableString(link);
		Linkify.addLinks(linkify, Linkify.ALL);
		  
		  // The link becomes the anchor's href and messageLink its text inside the HTML message.
		  // OK only closes the dialog, and GO! opens the link with ACTION_VIEW.
		  AlertDialog alertDialog = new AlertDialog.Builder(context)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		     .setTitle("")
		     .setMessage(Html.fromHtml("<p>"+message+"<br><br><a href="+link+">"+messageLink+"</a></p>"))
		     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		         }
		     })
		     .setNegativeButton("GO!", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	            	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))); 
	            }})
		     .setCancelable(false)
		    .show();
		  
		  ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());;
	}
	
	/**
	 * Each byte is masked to 0–255 and written as two lowercase hex digits, with a leading zero
	 * for values below 0x10. For example, bytes {0x0A, -1} give "0aff".
	 */
	public static String toHex(byte[] bytes) {
	    StringBuffer sb = new StringBuffer();
	    for (int index = 0; index < bytes.length; ++index) {       
	        byte b = bytes[index];
	        if ((b & 0xff) < 0x10) {
	          sb.append("0");
	        }
	        sb.append(Integer.toHexString(b & 0xff));
	    }
	    return sb.toString();
	}
	
	@SuppressLint("DefaultLocale")
	public static String getWlanMacAddress() {
		try {
		    List<NetworkInterface> interfaces = Collections
		            .list(NetworkInterface.getNetworkInterfaces());
		    for (NetworkInterface nif : interfaces) {
		        if (nif.getName().equalsIgnoreCase("wlan0")) {
		            byte[] macBytes = nif.getHardwareAddress();
		            if (macBytes == null) {
		                return "";
		            }

		            StringBuilder buf = new StringBuilder();
		            for (byte aMac : macBytes) {
		                // With %02X, a negative byte prints as its unsigned value, so -1 becomes
		                // FF. The trailing colon is removed after the loop.
		                buf.append(String.format("%02X:", aMac));
		            }
		            if (buf.length() > 0) {
		                buf.deleteCharAt(buf.length() - 1);
		            }
		            return buf.toString();
		        }
		    }
		} catch (Exception e) {
		    // silently return below 
		}
		return "02:00:00:00:00:00";
	}

	/**
	 * Always appends 1 to 16 NUL characters to reach the next multiple of 16. Length 5 gets 11,
	 * and length 16 gets a whole extra block to reach 32.
	 */
	public static String padToBlock16(String value) {
		int paddingCount = 16 - (value.length() % 16);
		for (int i = 0; i < paddingCount; i++) {
			value = value + '\0';
		}
		return value;
	}

	/**
	 * Returns {country, ISO3 language}. An ISO3 country has three letters, so a normal locale
	 * takes the first branch, which prefers a non-empty saved preference country over the
	 * locale's. For example, locale "ESP" with saved "ES" returns "ES".
	 */
	public static String[] getCountryCodes(Context context) {

		String localeCountry, country = "";

		try {
			localeCountry = Locale.getDefault().getISO3Country();
			 
		} catch (Exception e) {
			localeCountry = Locale.getDefault().getISO3Country();
		}

		if(localeCountry == null || localeCountry.equals(""))
			localeCountry = Locale.getDefault().getISO3Country();

		if(localeCountry.equals("") || localeCountry.length() == 3) {
			if(!AppConfig.getPrefs().getCountry().equals(""))
				country = AppConfig.getPrefs().getCountry();
			else
				country = localeCountry;
		}else
			country = localeCountry;

		return new String[]{country, Locale.getDefault().getISO3Language()};
	}
}
