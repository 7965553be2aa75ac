/*
 * Lets the user type a promotional code, checks it against the server and redeems its points for
 * the current user. Pressing send first plays a video ad when one is loaded, either an AdColony
 * interstitial kept in the ad field or the rewarded ad held by LogoActivity. It then runs
 * ValidateCodeTask, whose result decides whether RedeemCodeTask runs next. The two tasks share
 * data through fields: validation fills CodeId, Points and SpecificUserIds, and redemption sends
 * them. Both tasks reuse the conexionBaseDeDatos field, and each replaces it in its own
 * onPreExecute. The AdColony listener asks for a new interstitial whenever one closes or expires,
 * so ad is refilled for the next press.
 */
package fendator.freecryptogram.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.rewards.data.AppConfig;
import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;
import app.util.AppUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

import fendator.freecryptogram.R;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PromotionalCodeActivity extends AppCompatActivity {
    private final String APP_ID;

    private final String ZONE_ID;
    public String TAG;
    Button bPromotionalCodeSend;
    private Activity activity;

    /**
     * Returns true when the held AdColony ad exists and has not expired, or when
     * LogoActivity.maxRewardedAd reports ready. AdColony is checked first.
     */
    public boolean isVideoAdsLoaded() {
        if (ad != null) {
            if (!ad.isExpired()) {
                return true;
            }
        }
        if (LogoActivity.maxRewardedAd.isReady())
            return true;
        return false;
    }

    @Override
    public void onBackPressed() {
        // Runs the shared interstitial helper before the normal back handling.
        AppUtils.showInterstitialAd(this.context, this.activity, false);
        super.onBackPressed();
    }

    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    private AdColonyAdOptions ad_options;
    private String rewardedPlacementId;
    private Context context;
    EditText etPromotionalCode;
    RelativeLayout rlLoadingCode;
    private String inputCode = "";
    private ApiClient conexionBaseDeDatos = new ApiClient();
    /**
     * These fields hold the last validated code's data as strings from the JSON. RedeemCodeTask
     * reads CodeId and Points from them.
     */
    private String CodeId = "";
    private String Code = "";
    private String Points = "";
    private String SpecificUserIds = "";
    private String ExpirationDate = "";

    public PromotionalCodeActivity() {
        APP_ID = "YOUR_ADCOLONY_APP_ID";
        ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
        TAG = "AdColonyTAG";
        rewardedPlacementId = "RewardedVideo2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppUtils.applyDarkStatusBar(this);
        context = PromotionalCodeActivity.this;
        activity=PromotionalCodeActivity.this;
        AppUtils.showInterstitialAd(this, this, false);
        setContentView(R.layout.activity_promotional_code);
        // AdColony is configured only when AppConfig's app id is not the string "false". The
        // user's email is passed as the AdColony user id.
        if (!AppConfig.adColonyAppId.equals("false")) {
            AdColony.configure(PromotionalCodeActivity.this, new AdColonyAppOptions()
                            .setUserID(AppConfig.getUser().getEmail())
                            .setKeepScreenOn(true)
                    ,
                    APP_ID,
                    ZONE_ID);
        }

        // Confirmation and results dialogs are turned off for the ads this screen requests.
        ad_options = new AdColonyAdOptions()
                .enableConfirmationDialog(false)
                .enableResultsDialog(false);

        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {

            }
        });

        listener = new AdColonyInterstitialListener() {

            @Override
            public void onClosed(AdColonyInterstitial ad1) {

                try {
                    AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
                } catch (Exception errag) {
                }

            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                try {
                    AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
                } catch (Exception errag) {
                }
            }

            @Override
            public void onOpened(AdColonyInterstitial ad1) {

            }

            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // The newly filled ad replaces any earlier one in the field that isVideoAdsLoaded
                // and showVideoAds check.
                PromotionalCodeActivity.this.ad = ad;
                Log.d(TAG, "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d(TAG, "onRequestNotFilled");
            }

        };

        try {
            AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
        } catch (Exception errag) {
        }

        rlLoadingCode = findViewById(R.id.rlLoadingCode);
        etPromotionalCode = findViewById(R.id.etPromotionalCode);

        bPromotionalCodeSend = findViewById(R.id.bPromotionalCodeSend);
        bPromotionalCodeSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // The video is started before validation and does not block it; the code check
                // runs either way.
                if (isVideoAdsLoaded()) {
                    Toast.makeText(context, "Remember. You must watch the full video to get the reward", Toast.LENGTH_LONG).show();
                    showVideoAds();
                }

                rlLoadingCode.setVisibility(View.VISIBLE);

                // The input is trimmed and upper-cased before it is sent, so " abc1 " is checked
                // as "ABC1". Empty input just hides the overlay again.
                inputCode = etPromotionalCode.getText().toString().trim().toUpperCase();


                if (inputCode.equals("") || inputCode.equals(" ")) {
                    rlLoadingCode.setVisibility(View.GONE);
                } else {
                    rlLoadingCode.setVisibility(View.VISIBLE);
                    new ValidateCodeTask().execute();
                }
            }
        });
        isVideoAdsLoaded();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the AdColony ad when it is valid, or else the rewarded ad through AppUtils if
     * LogoActivity's ad is ready. It returns true on every path, even when nothing was shown.
     */
    public boolean showVideoAds() {
        if (ad != null) {
            if (!ad.isExpired()) {
                ad.show();
                return true;
            }
        }
        if (LogoActivity.maxRewardedAd.isReady()) {
            AppUtils.showRewardedAd();
        }
        return true;
    }

    public class ValidateCodeTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... urls) {
            try {

                // The code to look up was set on the client in onPreExecute. A non-null, non-empty
                // JSON response counts as an existing code.
                JSONObject json = conexionBaseDeDatos.requestJson(ApiEndpoints.promoCodeUrl(), context);



                if ((json != null) && (!json.toString().equals(""))) {
                    CodeId = json.getString("codeId");
                    Code = json.getString("code");
                    Points = json.getString("points");
                    SpecificUserIds = json.getString("specificUserIds");
                    ExpirationDate = json.getString("expirationDate");

                    return "OK";
                } else {
                    return "NOEXISTE";
                }

            } catch (Exception ex) {
                // Any exception, including a missing key in the JSON, gives ERR.
                return "ERR";
            }
        }

        protected void onPostExecute(String resultado) {
            if (resultado.equals("ERR")) {
                AppUtils.showErrorDialog(context);
                rlLoadingCode.setVisibility(View.GONE);

            } else if (resultado.trim().toUpperCase().equals("OK")) {

                // A SpecificUserIds value of "false" or empty means anyone may redeem. Otherwise
                // it is a comma list, and the current user id must match an entry exactly. For
                // "12,45", user 45 matches, but the entry " 45" in "12, 45" would not because of
                // the space.
                if (SpecificUserIds.equals("false") || SpecificUserIds.equals("")) {
                    new RedeemCodeTask().execute();
                } else {

                    String[] separated = SpecificUserIds.split(",");
                    Boolean esSorteo = false;

                    for (int j = 0; j < separated.length; j++) {

                        if (separated[j].equals(AppConfig.getUser().getUserId() + "")) {
                            esSorteo = true;
                            break;
                        }
                    }

                    if (esSorteo) {
                        new RedeemCodeTask().execute();
                    } else {
                        AppUtils.showMessageDialog(context, "This code exists but you have not won it. It is for specific users who have won the code in a contest or raffle.");
                        rlLoadingCode.setVisibility(View.GONE);
                    }

                }

            } else if (resultado.equals("NOEXISTE")) {
                AppUtils.showMessageDialog(context, "The code entered does not exist");
                rlLoadingCode.setVisibility(View.GONE);
            } else {
                AppUtils.showErrorDialog(context);
                rlLoadingCode.setVisibility(View.GONE);

            }
        }

        protected void onPreExecute() {
            // Points is cleared before each lookup, so a failed lookup cannot carry an older
            // code's points into a redeem.
            Points = "";
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setPromotionalCode(inputCode);
        }
    }

    public class RedeemCodeTask extends AsyncTask<Void, Void, String> {
        /**
         * First builds an encrypted id from a server token and attaches it to the client, then
         * sends the redeem request. If any encryption step fails, the request still goes out
         * without that id.
         */
        protected String doInBackground(Void... urls) {
            // Encrypts the fetched token with a random IV; the IV is sent hex-encoded in front of the ciphertext
            try
            {
                String token = new ApiClient().requestString(ApiEndpoints.getSecureUrl(), context).trim()+"#0";

                final String AES_KEY = context.getString(R.string.aesKey);
                final String AES = context.getString(R.string.aes);
                final String AES_Transformation = context.getString(R.string.aesTransformation);
                SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY.getBytes(), AES);
                Cipher cipher = Cipher.getInstance(AES_Transformation);

                // The IV is one cipher block of random bytes. Its hex form leads finalID, followed
                // by the hex ciphertext of the token passed through AppUtils.padToBlock16.
                byte[] iv = new byte[cipher.getBlockSize()];
                new SecureRandom().nextBytes(iv);
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
                byte[] out = cipher.doFinal(AppUtils.padToBlock16(token).getBytes());

                String finalID = AppUtils.toHex(ivParameterSpec.getIV())+AppUtils.toHex(out);
                conexionBaseDeDatos.setAdId(finalID);
            }
            catch (Exception ee)
            { }

            try {
                // The raw server response becomes the result. ERR is used only when the request
                // itself throws.
                return conexionBaseDeDatos.requestString(ApiEndpoints.validateUrl(), context);
            } catch (Exception ex) {
                return "ERR";
            }
        }

        protected void onPostExecute(String resultado) {
            if (resultado.equals("ERR")) {
                AppUtils.showMessageDialog(context, resultado);
                rlLoadingCode.setVisibility(View.GONE);
            } else if (resultado.trim().toUpperCase().equals("OK")) {

                try {
                    AppConfig.getUser().setTaskPoints(
                            AppConfig.getUser().getTaskPoints() + Integer.parseInt(Points)
                    );
                } catch (Exception errrrr) {
                }

                AppUtils.showMessageDialog(context, "Congratulations. You have successfully redeemed " + Points + " Points. :D");

            } else {
                // Any other response is shown to the user word for word.
                AppUtils.showMessageDialog(context, resultado);
                rlLoadingCode.setVisibility(View.GONE);
            }

            // The overlay is hidden after every outcome, including success.
            rlLoadingCode.setVisibility(View.GONE);

        }

        protected void onPreExecute() {
            // A fresh client carries the validated code id, user id, email and points for the
            // redeem request.
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setPromotionalCode(CodeId);

            conexionBaseDeDatos.setUserId(AppConfig.getUser().getUserId()+"");
            conexionBaseDeDatos.setEmail(AppConfig.getUser().getEmail());

            conexionBaseDeDatos.setWin(Points);

            try {

                // The Wi-Fi MAC is read and sent as well. If the reported address contains that
                // fixed value, AppUtils.getWlanMacAddress is used instead. Any failure leaves the
                // MAC unset.
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                String address = info.getMacAddress();
                // Fall back when the reported address is the placeholder value
                if (address.contains("02:00:00:00:00:00")) {
                    address = AppUtils.getWlanMacAddress();
                }
                conexionBaseDeDatos.setMac(address);

            } catch (Exception ee) {
            }

        }
    }

}
