/*
 * Shows the signed-in user's account screen: email, level, task points and a referral score read
 * from AppConfig's user, with buttons that open the referral and claim screens and a link to the
 * privacy policy. Opening the referral screen takes one of two paths, chosen by the user's state
 * id: straight to ReferalActivity, or first through ReferalFetchTask, which loads referral data
 * into the shared user object and then opens the screen. The rlLoadingMain2 overlay is shown while
 * either path runs and hidden when it ends. The two score texts are refreshed on every resume, so
 * point changes made on other screens show when the user returns. Two retry dialogs, one for lost
 * connection and one for an active VPN, can reopen each other until the check passes or the user
 * exits.
 */
package fendator.freecryptogram.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.rewards.data.AppConfig;
import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;
import app.rewards.text.DialogStrings;
import app.util.AppUtils;

import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.startapp.sdk.adsbase.StartAppAd;

import fendator.freecryptogram.R;

import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity {
    /**
     * AdColony app id, copied from AppConfig when the activity is built.
     */
    private final String APP_ID;

    @Override
    public void onBackPressed() {
        // Runs the shared interstitial helper before the normal back handling finishes the
        // activity.
        AppUtils.showInterstitialAd(this.context, this.activity, false);
        super.onBackPressed();
    }

    private final String ZONE_ID;
    public String TAG;
    Activity activity;
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    private AdColonyAdOptions ad_options;
    private String rewardedPlacementId;
    Context context;
    RelativeLayout rlTotalScoreM3;
    public RelativeLayout rlLoadingMain2;
    public RelativeLayout rlRateUs;
    Button bReferals;
    Button bRequestClaim;
    Button bPromotionalCode;
    private static String usdtoBtcOnline = "";
    TextView tvTotalScore;
    TextView tvTotalScoreM3;
    TextView tvPolitica2;
    TextView tvMyEmail;
    TextView tvLvl;
    RatingBar ratingBar;
    AlertDialog alertaInternet;
    /**
     * Only conexionBaseDeDatos1 is used below, and ReferalFetchTask replaces it before each
     * request.
     */
    ApiClient conexionBaseDeDatos = new ApiClient();
    ApiClient conexionBaseDeDatos1 = new ApiClient();
    ApiClient conexionBaseDeDatos2 = new ApiClient();
    ApiClient conexionBaseDeDatos3 = new ApiClient();
    ApiClient conexionBaseDeDatos4 = new ApiClient();


    StartAppAd startAppAd;

    public Main2Activity() {
        APP_ID = AppConfig.adColonyAppId;
        ZONE_ID = AppConfig.adColonyZoneId;
        TAG = "AdColonyTAG";
        rewardedPlacementId = "Android_Rewarded_2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait and kept awake while it is in front.
        Main2Activity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = Main2Activity.this;
        activity=Main2Activity.this;
        AppUtils.applyDarkStatusBar(this);
        // The interstitial helper is called before the layout is set, so the view lookups below
        // come after it.
        AppUtils.showInterstitialAd(context, activity, false);
        setContentView(R.layout.activity_main2);
        rlLoadingMain2 = findViewById(R.id.rlLoadingMain2);

        bReferals = findViewById(R.id.bMyReferals);

        bReferals.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                rlLoadingMain2.setVisibility(View.VISIBLE);

                // A state id of 0 means referral data must be fetched before ReferalActivity
                // opens; any other value opens it at once and hides the overlay in the same click.
                if (AppConfig.getUser().getUserStateId()==0) {
                    new ReferalFetchTask().execute();
                } else {
                    Intent referalIntent = new Intent(Main2Activity.this, ReferalActivity.class);
                    startActivity(referalIntent);
                    rlLoadingMain2.setVisibility(View.GONE);
                }
            }
        });

        tvPolitica2 = findViewById(R.id.tvPolitica2);
        tvPolitica2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                // When some app can handle the URL, the user picks a browser from a chooser.
                // Otherwise a plain view intent is still tried, and a missing handler is ignored,
                // so the click then does nothing.
                Intent chooser = Intent.createChooser(browserIntent, "Choose Your Browser");
                if (browserIntent.resolveActivity(getPackageManager()) != null)
                    startActivity(chooser);
                else {
                    Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                    try {
                        startActivity(browserIntent1);
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
            }
        });

        bRequestClaim = findViewById(R.id.bRequestClaim);
        bRequestClaim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent claimIntent = new Intent(Main2Activity.this, ClaimActivity.class);
                startActivity(claimIntent);
            }
        });

        tvMyEmail = findViewById(R.id.tvMyEmail);
        tvMyEmail.setText(AppConfig.getUser().getEmail());

        tvLvl = findViewById(R.id.tvLvl);
        try {
            // The level is stored as major*100+minor. For example 305 gives lvl 3 and minor
            // 305-300=5, shown as "Lvl 3-5". Any failure leaves the label empty.
            int minLvl = AppConfig.getUser().getLevel();
            int lvl = minLvl / 100;
            tvLvl.setText("Lvl " + lvl + "-" + (minLvl - (lvl * 100)));
        } catch (Exception ee) {
            tvLvl.setText("");
        }

        tvTotalScore = findViewById(R.id.tvTotalScore);
        tvTotalScore.setText(AppConfig.getUser().getTaskPoints() + "");

        tvTotalScoreM3 = findViewById(R.id.tvTotalScoreM3);
        // The referral score shown is referalVar2 minus the integer in the m3startvalue string
        // resource. Here, unlike onResume, a parse failure is not caught.
        tvTotalScoreM3.setText((AppConfig.getUser().getReferalVar2() - Integer.parseInt(context.getString(R.string.m3startvalue))) + "");


        rlTotalScoreM3 = findViewById(R.id.rlTotalScoreM3);
        rlTotalScoreM3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                rlLoadingMain2.setVisibility(View.VISIBLE);

                if (AppConfig.getUser().getUserStateId()==0) {
                    new ReferalFetchTask().execute();
                } else {
                    Intent referalIntent = new Intent(Main2Activity.this, ReferalActivity.class);
                    startActivity(referalIntent);
                    rlLoadingMain2.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void onResume() {
        super.onResume();
        // Both scores are re-read from the shared user on resume. Any exception is swallowed and
        // leaves the last shown values in place.
        try {
            tvTotalScore.setText(AppConfig.getUser().getTaskPoints() + "");

            tvTotalScoreM3.setText((AppConfig.getUser().getReferalVar2() - Integer.parseInt(context.getString(R.string.m3startvalue))) + "");

        } catch (Exception ee) {

        }

    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a non-cancelable no-connection dialog with the error code in its message, hiding the
     * loading overlay first.
     */
    public void ventanaConexion(int error) {

        rlLoadingMain2.setVisibility(View.GONE);

        try {
            // Any earlier dialog still showing is cancelled first, so repeated retries never stack
            // dialogs.
            if (alertaInternet != null) {
                if (alertaInternet.isShowing()) {
                    alertaInternet.cancel();
                }
            }
        } catch (Exception errorr) {
        }

        alertaInternet = new AlertDialog.Builder(Main2Activity.this)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle(DialogStrings.connectionTitle).setMessage(DialogStrings.noConnectionMessage + " (" + error + ")")
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry checks again: no network reopens this dialog with code 2, and a
                        // VPN opens ventanaVPN. If the network is up and no VPN is active, the
                        // dialog just closes.
                        if (!AppUtils.isNetworkConnected(context)) {
                            ventanaConexion(2);
                        } else {
                            if (AppUtils.isVpnActive(context)) {
                                ventanaVPN();
                            }
                        }
                    }
                })
                .setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Same pattern as ventanaConexion for an active VPN. A retry with no network switches to the
     * connection dialog with code 3. This dialog is not kept in a field, so it is not cancelled
     * before a new one opens.
     */
    public void ventanaVPN() {

        rlLoadingMain2.setVisibility(View.GONE);

        new AlertDialog.Builder(Main2Activity.this)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle("VPN").setMessage(DialogStrings.vpnMessage)
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!AppUtils.isNetworkConnected(context)) {
                            ventanaConexion(3);
                        } else {
                            if (AppUtils.isVpnActive(context)) {
                                ventanaVPN();
                            }
                        }
                    }
                })
                .setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();

    }

    /**
     * Fetches the referral id and email for the current user and opens ReferalActivity on success.
     * It runs onPreExecute, then doInBackground off the UI thread, then onPostExecute.
     */
    public class ReferalFetchTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... urls) {
            try {

                JSONObject json = conexionBaseDeDatos1.requestJson(ApiEndpoints.getReferalEndpoint(), context);



                    // referalUserId comes as a string and must parse as an int. A bad value throws
                    // and turns the result into an error.
                    AppConfig.getUser().setReferalUserId(Integer.parseInt(json.getString("referalUserId")));
                    AppConfig.getUser().setReferalEmail(json.getString("referalEmail"));



                return "OK";
            } catch (Exception ex) {
                // The exception text is appended, so onPostExecute tests with contains rather than
                // equals.
                return "ERR" + ex;
            }
        }

        protected void onPostExecute(String resultado) {
            // ERR results show error code 201, OK opens the referral screen, and anything else
            // shows 202. The overlay is hidden in every case.
            if (resultado.contains("ERR")) {
                AppUtils.showErrorCodeDialog(context, 201);
            } else if (resultado.trim().toUpperCase().equals("OK")) {
                Intent referalIntent = new Intent(Main2Activity.this, ReferalActivity.class);
                startActivity(referalIntent);
            } else {
                AppUtils.showErrorCodeDialog(context, 202);
            }
            rlLoadingMain2.setVisibility(View.GONE);
        }

        protected void onPreExecute() {
            // A fresh client with the current user id is built on the UI thread before each fetch,
            // so no state carries over from an earlier run.
            conexionBaseDeDatos1 = new ApiClient();

            conexionBaseDeDatos1.setUserId(AppConfig.getUser().getUserId()+"");
        }
    }




 }
