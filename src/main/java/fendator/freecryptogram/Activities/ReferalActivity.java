/*
 * Runs the referral screen: it shows the user's own code for sharing, lets a user without a
 * referrer enter someone else's code, and lists the people this user referred. Tapping Add checks
 * the input, network and VPN, then runs VerifyCodeTask; on success that task starts
 * SubmitReferalTask, and LoadReferalsTask fills the list when the screen opens. The tasks pass
 * data through fields: the static inputCode, ReferalUserId and ReferalEmail are written before the
 * next step reads them, so verification must finish before submission starts. The "FirstTime"
 * extra, held in ShowReferal, decides whether leaving the screen warns the user and goes to
 * AdminActivity.
 */
package fendator.freecryptogram.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.ItemListAdapter;
import app.rewards.data.AppConfig;
import app.rewards.data.CodecUtils;
import app.rewards.data.ListItem;
import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;
import app.rewards.text.DialogStrings;
import app.util.AppUtils;

import fendator.freecryptogram.R;

import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferalActivity extends AppCompatActivity
{
    /**
     * Set by the Add button click before VerifyCodeTask runs; both VerifyCodeTask and
     * SubmitReferalTask read it in their onPreExecute.
     */
    static String inputCode;
    /**
     * Each of these three clients is replaced in its task's onPreExecute, so every request starts
     * from a new ApiClient with only the fields that task sets.
     */
    ApiClient conexionBaseDeDatos = new ApiClient();
    ApiClient conexionBaseDeDatos1 = new ApiClient();
    ApiClient conexionBaseDeDatos2 = new ApiClient();
    RelativeLayout rlMyCode,rlInputReferal,rlLoadingReferal,rlHaveReferal;
    AlertDialog alertaInternet;
    TextView tvMyCode,tvAllGivePoints;
    EditText etCodigoReferido;
    Button bAddReferal,bReferalBack;
    /**
     * Read from the "FirstTime" extra; when true, leaving the screen goes to AdminActivity instead
     * of returning to the previous screen.
     */
    boolean ShowReferal=false;
    /**
     * Filled from the verify response and sent by SubmitReferalTask; on success the id is parsed
     * as an int into the stored user.
     */
    static String ReferalUserId,ReferalEmail;
    ListView lvMyReferals;
    public Context context;
    public Activity activity;
    /**
     * Becomes true only after the server answers "OK" to a submission, which stops the leave
     * warning from appearing.
     */
    boolean putReferalCorrectly=false;

    /**
     * Filled on the background thread by LoadReferalsTask and handed to the adapter only in
     * onPostExecute, after all items are added; it is never cleared, and it is loaded once per
     * onCreate.
     */
    ArrayList<ListItem> listMyReferals = new ArrayList<ListItem>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context=this;
        activity=this;

        AppUtils.applyDarkStatusBar(this);

        // Shows an interstitial unless the stored level decodes to "1"
        try
        {
            // If decoding throws, the catch still tries to show the ad, and an exception from that
            // second attempt is swallowed.
            String level = CodecUtils.decode(context,
                    AppConfig.getUser().getLvl(), R.string.aB);
            if(!level.equals("1")){ AppUtils.showInterstitialAd(context,activity,false); }
        }catch (Exception e)
        { try { AppUtils.showInterstitialAd(context,activity,false); }catch (Exception ee){} }

        setContentView(R.layout.activity_referal);

        rlLoadingReferal = findViewById(R.id.rlLoadingReferal);
        rlInputReferal = findViewById(R.id.rlInputReferal);
        // The input panel starts hidden and is shown only by the condition below.
        rlInputReferal.setVisibility(View.GONE);
        rlHaveReferal = findViewById(R.id.rlHaveReferal);
        rlMyCode = findViewById(R.id.rlMyCode);
        try
        {
            // getExtras() is null when the activity is started without extras; ShowReferal then
            // stays false, as it also does when the key is absent.
            Bundle extras = getIntent().getExtras();
            if(extras!=null)
            { ShowReferal = extras.getBoolean("FirstTime"); }
        }catch (Exception e){}

        // Shows the input panel on a first-time start, or for a user whose level is below 1 and
        // whose referrer id is 0; for example, level 0 with referrer 0 shows it, while level 1
        // without FirstTime keeps it hidden.
        if(ShowReferal || (AppConfig.getUser().getLevel()<1 && AppConfig.getUser().getReferalUserId()==0)){rlInputReferal.setVisibility(View.VISIBLE);}

        tvMyCode = findViewById(R.id.tvMyCode);
        tvMyCode.setText(AppConfig.getUser().getCode());

        etCodigoReferido = findViewById(R.id.etCodigoReferido);
        bAddReferal = findViewById(R.id.bAddReferal);
        bReferalBack = findViewById(R.id.bReferalBack);
        bReferalBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Three cases: a first-time user who has not yet entered a code gets a warning, a
                // first-time user who has entered one goes straight to AdminActivity, and
                // otherwise an interstitial is shown and the screen closes.
                if(ShowReferal && !putReferalCorrectly)
                {
                    new AlertDialog.Builder(ReferalActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("")
                            .setMessage("Are you sure you don't want to put a referral code? You won't have another chance to put it on.")
                            .setNegativeButton("EXIT", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    Intent it = new Intent(ReferalActivity.this,AdminActivity.class);
                                    startActivity(it);
                                    finish();
                                }
                            })
                            .setPositiveButton("PUT REFERAL", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // Does nothing, so the dialog closes and the user stays on the
                                    // screen to enter a code.
                                    ;
                                }
                            })
                            .setCancelable(false)
                            .show();
                }else if(ShowReferal)
                {
                    Intent it = new Intent(ReferalActivity.this,AdminActivity.class);
                    startActivity(it);
                    finish();
                }else
                { AppUtils.showInterstitialAd(context,activity,false); finish(); }
            }
        });

        // Runs after the check above, so an existing referrer hides the input panel even on a
        // first-time start.
        if(AppConfig.getUser().getReferalUserId()>0)
        {
            rlInputReferal.setVisibility(View.GONE);
            rlHaveReferal.setVisibility(View.VISIBLE);
        }

        bAddReferal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimmed and upper-cased, so " ab12 " becomes "AB12" before it is compared with
                // the user's own code exactly as stored.
                inputCode = etCodigoReferido.getText().toString().trim().toUpperCase();
                if(inputCode.equals("") || inputCode.isEmpty())
                { AppUtils.showMessageDialog(context, "Code cannot be empty"); }
                else if(inputCode.equals(AppConfig.getUser().getCode())){
                    AppUtils.showMessageDialog(context, "You can not refer to yourself");
                }
                else
                {
                    // Checks run in this order: no network shows the connection dialog with code
                    // 2, an active VPN shows the VPN dialog, and only then do the loading overlay
                    // and verification start.
                    boolean conectado = AppUtils.isNetworkConnected(context);
                    if(!conectado){ ventanaConexion(2); }
                    else
                    {
                        boolean tieneVPN = AppUtils.isVpnActive(context);
                        if(tieneVPN)
                        { ventanaVPN(); }
                        else
                        {
                            rlLoadingReferal.setVisibility(View.VISIBLE);
                            new VerifyCodeTask().execute();
                        }
                    }
                }
            }
        });

        rlMyCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text joins the app link and the user's own code so the recipient can
                // type it into this screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download FreeCryptoGram From PlayStore and Earn Free BITCOINS. " + AppConfig.getAppLink()+
                " My Referal Code is: "+AppConfig.getUser().getCode());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share..."));
            }
        });

        lvMyReferals = findViewById(R.id.lvMyReferals);
        tvAllGivePoints = findViewById(R.id.tvAllGivePoints);
        // The total comes from the stored user record, not from the list fetched below.
        tvAllGivePoints.setText(AppConfig.getUser().getReferalPoints()+" Points");

        // The overlay stays visible until LoadReferalsTask finishes; its onPostExecute hides it
        // for every result.
        rlLoadingReferal.setVisibility(View.VISIBLE);
        new LoadReferalsTask().execute();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Hides the loading overlay and cancels any connection dialog still showing, so only one is
     * open at a time; the number in the message tells which check failed (2 from the Add button or
     * this dialog's retry, 3 from the VPN dialog's retry). When a retry finds a network and no
     * VPN, the dialog just closes and the request is not restarted, so the user taps Add again.
     */
    public void ventanaConexion(int codeTocheck)
    {
        rlLoadingReferal.setVisibility(View.GONE);

        try{ if(alertaInternet!=null && alertaInternet.isShowing()){alertaInternet.cancel();} }catch (Exception e){}

        alertaInternet = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(DialogStrings.connectionTitle)
                .setMessage(DialogStrings.noConnectionMessage+" ("+codeTocheck+")")
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        boolean tieneInternet = AppUtils.isNetworkConnected(context);
                        if(!tieneInternet){ ventanaConexion(2); }
                        else
                        {
                            boolean tieneVPN = AppUtils.isVpnActive(context);
                            if(tieneVPN)
                            { ventanaVPN(); }
                        }
                    }
                })
                .setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    { finish(); }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Works like the connection dialog, but it keeps no reference to its dialog; a retry that
     * still finds a VPN opens a new one, and a retry without a network switches to the connection
     * dialog with code 3.
     */
    public void ventanaVPN()
    {
        rlLoadingReferal.setVisibility(View.GONE);

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("VPN")
                .setMessage(DialogStrings.vpnMessage)
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        boolean tieneInternet = AppUtils.isNetworkConnected(context);
                        if(!tieneInternet){ ventanaConexion(3); }
                        else
                        {
                            boolean tieneVPN = AppUtils.isVpnActive(context);
                            if(tieneVPN)
                            { ventanaVPN(); }
                        }
                    }
                })
                .setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    { finish(); }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Started only from VerifyCodeTask after an "OK" result, so ReferalUserId and ReferalEmail
     * have already been set.
     */
    public class SubmitReferalTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute() {
            // The request fields are filled on the UI thread from the stored user and the verified
            // referrer.
            conexionBaseDeDatos1 = new ApiClient();
            conexionBaseDeDatos1.setUserId(""+AppConfig.getUser().getUserId());
            conexionBaseDeDatos1.setEmail(""+AppConfig.getUser().getEmail());
            conexionBaseDeDatos1.setReferalCode(inputCode);
            conexionBaseDeDatos1.setReferalUserId(ReferalUserId);
        }
        @Override
        protected String doInBackground(Void... params)
        {
            // Encrypts the fetched value with a random IV; failures are ignored
            try
            {
                ApiClient encriptar = new ApiClient();
                String token = encriptar.requestString(ApiEndpoints.getSecureUrl(), context);
                String claveAes =context.getString(R.string.aa);
                String aesAlg   =context.getString(R.string.ac);
                String aesMode  =context.getString(R.string.ad);
                SecretKeySpec skeySpec = new SecretKeySpec(claveAes.getBytes(), aesAlg);
                Cipher cipher = Cipher.getInstance(aesMode);
                // The IV length follows cipher.getBlockSize(); with a 16-byte block, the value
                // passed to setAdId starts with 32 hex characters of IV, followed by the hex
                // ciphertext.
                byte[] iv = new byte[cipher.getBlockSize()];
                new SecureRandom().nextBytes(iv);
                IvParameterSpec ivParams = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                byte[] cipherText = cipher.doFinal(AppUtils.padToBlock16(token).getBytes());
                String finalString = AppUtils.toHex(ivParams.getIV()) + AppUtils.toHex(cipherText);
                conexionBaseDeDatos1.setAdId(finalString);
            }catch (Exception e){}

            String res = "";
            // A thrown exception here returns "ERR", which onPostExecute shows as the generic
            // error dialog.
            try { res = conexionBaseDeDatos1.requestString(ApiEndpoints.getSubmitUrl(), context); }
            catch (Exception e1) { return "ERR"; }

            // A server reply containing "Err" gets a prefix, so "Err used" becomes "ERR1: Err
            // used" and its text is shown to the user as it is.
            try{ if(res.contains("Err")){ res = "ERR1: "+res; } }catch (Exception e){}
            return res;
        }
        @Override
        protected void onPostExecute(final String res)
        {
            // "ERR1" is checked before the exact "ERR" match, because a prefixed server message
            // also contains "ERR".
            if(res.contains("ERR1")){ AppUtils.showMessageDialog(context,res); rlLoadingReferal.setVisibility(View.GONE); }
            else if(res.equals("ERR"))
            { AppUtils.showErrorDialog(context); rlLoadingReferal.setVisibility(View.GONE); }
            else if(res.trim().toUpperCase().equals("OK"))
            {
                // Saves the referrer in the user record, which hides the input panel the next time
                // this screen opens.
                AppConfig.getUser().setReferalUserId(Integer.parseInt(ReferalUserId));
                AppConfig.getUser().setReferalEmail(ReferalEmail);

                AppUtils.showMessageDialog(context,"Code entered correctly");
                // From here on, back navigation no longer shows the warning dialog.
                putReferalCorrectly=true;
                AppUtils.hideKeyboard(activity);
                rlLoadingReferal.setVisibility(View.GONE);
                rlInputReferal.setVisibility(View.GONE);
                rlHaveReferal.setVisibility(View.VISIBLE);
            }
            else{ AppUtils.showErrorDialog(context); rlLoadingReferal.setVisibility(View.GONE); }
        }
    }

    public class VerifyCodeTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute() { conexionBaseDeDatos = new ApiClient(); conexionBaseDeDatos.setReferalCode(inputCode); }
        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                // A null or empty response gives "NOEXISTE"; a response without "userId" or
                // "email" throws in getString and gives "ERR".
                JSONObject json = conexionBaseDeDatos.requestJson(ApiEndpoints.getVerifyUrl(), context);
                if (json != null)
                {
                    if (!json.toString().equals(""))
                    {
                        // These static fields are written before "OK" is returned, and
                        // SubmitReferalTask reads them only after this task's onPostExecute has
                        // run.
                        ReferalUserId=json.getString("userId");
                        ReferalEmail=json.getString("email");

                        return "OK";
                    }else return "NOEXISTE";
                } else return "NOEXISTE";
            } catch (Exception e) { return "ERR"; }
        }
        @Override
        protected void onPostExecute(final String res)
        {
            if(res.equals("ERR")){ AppUtils.showErrorDialog(context); rlLoadingReferal.setVisibility(View.GONE); }
            else
            {
                // The overlay stays visible here, because the submission that follows hides it
                // when it finishes.
                if (res.trim().toUpperCase().equals("OK"))
                { new SubmitReferalTask().execute(); }
                else if(res.equals("NOEXISTE")) { AppUtils.showMessageDialog(context,"The code entered does not exist"); rlLoadingReferal.setVisibility(View.GONE); }
                else{ AppUtils.showErrorDialog(context); rlLoadingReferal.setVisibility(View.GONE); }
            }
        }
    }

    public class LoadReferalsTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected void onPreExecute() { conexionBaseDeDatos2 = new ApiClient(); conexionBaseDeDatos2.setUserId(""+AppConfig.getUser().getUserId());
        }

        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                // The request carries only the user id, set in onPreExecute.
                JSONObject json = conexionBaseDeDatos2.requestJson(ApiEndpoints.getListUrl(), context);
                if (json != null)
                {
                    if (!json.toString().equals(""))
                    {
                        JSONArray array = json.getJSONArray("array");
                        for (int j = 0; j < array.length(); j++) {
                            // Each entry has its own try, so a malformed entry is skipped and the
                            // rest are still added.
                            try {
                                ListItem d = new ListItem();
                                d.title = array.getJSONObject(j).getString("myEmail");
                                // The "numberW" value is kept as a string for the list item's
                                // value.
                                d.value = array.getJSONObject(j).getString("numberW");

                                listMyReferals.add(d);
                            } catch (Exception e) {}
                        }
                        // "OK" is returned even for an empty array, which sets an adapter with no
                        // rows; "VACIO" leaves the list without an adapter.
                        return "OK";
                    } else return "VACIO";
                } else return "VACIO";
            } catch (Exception e) { return "ERR"; }
        }
        @Override
        protected void onPostExecute(final String res)
        {
            if(res.equals("ERR")){ AppUtils.showErrorDialog(context); rlLoadingReferal.setVisibility(View.GONE); }
            else
            {
                if (res.trim().toUpperCase().equals("OK"))
                {
                    // The adapter gets the list only after the background loop is done, so it is
                    // not changed while displayed.
                    ItemListAdapter adapter = new ItemListAdapter(activity, listMyReferals);
                    lvMyReferals.setAdapter(adapter);
                }
            }
            // Hides the overlay for every result, including "VACIO", which shows no message.
            rlLoadingReferal.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Follows the same three cases as the back button, except that the last case shows an
        // interstitial and then uses the default back action.
        if(ShowReferal && !putReferalCorrectly)
        {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("")
                    .setMessage("Are you sure you don't want to put a referral code? You won't have another chance to put it on.")
                    .setNegativeButton("EXIT", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Intent it = new Intent(ReferalActivity.this,AdminActivity.class);
                            startActivity(it);
                            finish();
                        }
                    })
                    .setPositiveButton("PUT REFERAL", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            ;
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else if(ShowReferal)
        {
            Intent it = new Intent(ReferalActivity.this,AdminActivity.class);
            startActivity(it);
            finish();
        }else { AppUtils.showInterstitialAd(context,activity,false); super.onBackPressed(); }
    }
}
