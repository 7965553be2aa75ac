/*
 * Runs the sign-in screen: the user signs in with Google or Facebook through Firebase, and the
 * account email is kept in the static email field. A chain of AsyncTasks then decides where the
 * user goes: CountryCheckTask, then AdminLoginTask, then RegistrationTask for unknown users, then
 * ExistingUserCheckTask. Each task's onPostExecute starts the next one or shows a dialog, so the
 * order of calls is set only by those callbacks. The tasks share the static email and
 * conexionBaseDeDatos fields and store the loaded UserData in AppConfig. Network and VPN checks
 * run before every retry.
 */
package fendator.freecryptogram.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;
import app.util.AppUtils;
import app.util.CountryLookup;

import app.rewards.data.AppConfig;
import app.rewards.data.CodecUtils;
import app.rewards.data.UserData;
import app.rewards.text.DialogStrings;

import fendator.freecryptogram.R;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity
{
    private FirebaseAuth mAuth;
    /**
     * Built in onCreate; its sign-in intent is launched from the Google image, and its result
     * comes back through onActivityResult.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult for Google sign-in and compared in
     * onActivityResult to pick out that result from others, such as Facebook's.
     */
    int RC_SIGN_IN=19284;

    /**
     * Set to this activity in onCreate, before any listener or task can run, because the tasks and
     * dialogs use it for network checks, resources and dialog building.
     */
    public Context context;
    public Activity activity;
    ImageView iVGoogle;
    LoginButton loginButton;
    Button bContinuar;
    Button bGoToCoinbase;
    EditText etEmail;
    RelativeLayout rlLoading;
    /**
     * Receives the Facebook login result; onActivityResult forwards every result to it.
     */
    CallbackManager callbackManager;
    /**
     * Email of the Firebase user, set by the sign-in callbacks and read by each user task's
     * onPreExecute; the Facebook callback sets it even when it then rejects an empty email.
     */
    public static String email="";
    TextView tvPolitica;

    /**
     * Shared client for the user lookup and registration requests; each of those tasks replaces it
     * in onPreExecute so fields set by an earlier request are not carried over.
     */
    public static ApiClient conexionBaseDeDatos = new ApiClient();
    /**
     * Separate client used only by CountryCheckTask, so the country request does not share fields
     * with the user requests.
     */
    public static ApiClient conexionBaseDeDatos2 = new ApiClient();

    /**
     * Loads the user record after a successful registration and opens InstructionsActivity as a
     * first-time user; it is reached only from RegistrationTask when the server's reply is empty.
     */
    public class ExistingUserCheckTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the new client already
            // carries the email when the request is made.
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setEmail(email);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                // A null or empty JSON reply means the server has no such user.
                JSONObject json= conexionBaseDeDatos.requestJson(ApiEndpoints.getUserUrl(), context);
                if(json==null||json.toString().equals(""))
                {
                    return "NOEXISTE";
                }
                else
                {
                    // Every field read here must be present and every numeric field must parse as
                    // an integer; otherwise getString or parseInt throws and the task returns
                    // "ERR" plus the exception text.
                    UserData user = new UserData();

                    user.setCode(json.getString("code"));
                    user.setUserId(Integer.parseInt(json.getString("userId")));
                    user.setEmail(json.getString("email"));
                    user.setLvl(json.getString("lvl"));

                    // A lvl value that fails to decode is ignored, so the user still loads and
                    // only the decoded level stays unset.
                    try {
                        user.setDecodedLvl(CodecUtils.decode(context, json.getString("lvl"), R.string.llave_datos));
                    }
                    catch (Exception e)
                    {

                    }

                    user.setLanguage(json.getString("language"));
                    user.setCountry(json.getString("country"));
                    user.setTaskPoints(Integer.parseInt(json.getString("allPoints")));
                    user.setUserStateId(Integer.parseInt(json.getString("userStateId")));
                    // The stateId is also filled from userStateId, so both values always match
                    // after loading.
                    user.setStateId(Integer.parseInt(json.getString("userStateId")));
                    user.setAllGivePoints(Integer.parseInt(json.getString("allGivePoints")));

                    // The referral points come from the referalVar1 field of the reply.
                    user.setReferalPoints(Integer.parseInt(json.getString("referalVar1")));
                    user.setReferalVar2(Integer.parseInt(json.getString("referalVar2")));

                    user.setWait(Integer.parseInt(json.getString("wait")));

                    // The user becomes globally visible through AppConfig only after every field
                    // has parsed.
                    AppConfig.setUser(user);
                    return "EXISTE";
                }

            }
            catch (Exception e)
            {
                // Any failure, whether network, JSON or number parsing, ends up here;
                // onPostExecute checks the "ERR" prefix.
                return "ERR"+e;
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Error code 6 in the connection dialog marks this call site; for example, a missing
            // "wait" field ends up in this branch.
            if(result.startsWith("ERR"))
            {
                ventanaConexion(6);
            }
            else if(result.equals("EXISTE"))
            {

                try
                {
                    // Stores the user's email through AppUtils; a failure here does not stop the
                    // navigation below.
                    AppUtils.writeToFile(context,AppConfig.getUser().getEmail(),"");
                }
                catch (Exception e)
                {

                }

                AppConfig.setEmail(AppConfig.getUser().getEmail());

                // launch Explanation Activity

                Intent explainationActivity = new Intent(LoginActivity.this, InstructionsActivity.class);
                // The FirstTime extra tells InstructionsActivity that this user has just
                // registered.
                explainationActivity.putExtra("FirstTime", true);
                startActivity(explainationActivity);


                // Finishing removes the login screen from the back stack, so Back from the next
                // screen does not return here.
                LoginActivity.this.finish();
            }
            else if(result.equals("NOEXISTE"))
            {
                // Error 103: the account was registered, but the lookup that follows still found
                // no user.
                AppUtils.showErrorCodeDialog(context, 103);
            }
            else
            {
                AppUtils.showErrorCodeDialog(context, 104);
            }
            // Hides the loading overlay in every branch, including after starting the next
            // activity.
            rlLoading.setVisibility(View.GONE);
        }

    }





    /**
     * Registers the signed-in email with country, language, zeroed counters, device name, MAC
     * address and an encrypted token. An empty reply counts as success and hands over to
     * ExistingUserCheckTask.
     */
    public class RegistrationTask extends AsyncTask<Void, Void, String>
    {
        /**
         * All request fields are set here on the UI thread; doInBackground only adds the token and
         * sends the request.
         */
        @Override
        protected void onPreExecute()
        {
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setEmail(email);

            // getCountryCodes returns an array in which index 0 supplies the country fallback and
            // index 1 the language.
            String idioma[]= AppUtils.getCountryCodes(context);
            String st= AppConfig.getUser().getCountry();
            // A country already stored on the AppConfig user takes priority over the device value.
            if(st.equals(""))
            {
                conexionBaseDeDatos.setCountry(idioma[0]);
            }
            else
            {
                conexionBaseDeDatos.setCountry(st);
            }

            conexionBaseDeDatos.setLanguage(idioma[1]);

            // New accounts start with zero coins, ads and video ads.
            conexionBaseDeDatos.setCoins("0");

            conexionBaseDeDatos.setAds("0");

            conexionBaseDeDatos.setVideoAds("0");


            // The device name has the form manufacturer + " - " + model; on failure it stays
            // empty.
            String phoneName="";
            try {

                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                phoneName=manufacturer+" - "+model;
            }
            catch (Exception e)
            {

            }


            // The MAC address stays empty if the Wi-Fi service or its connection info is
            // unavailable, because the exception is swallowed.
            String mac="";
            try {
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                mac = manager.getConnectionInfo().getMacAddress();
                // When the Wi-Fi service reports this fixed placeholder address instead of a real
                // one, AppUtils.getWlanMacAddress is used as a second source.
                if(mac.contains("02:00:00:00:00:00"))
                {
                    mac= AppUtils.getWlanMacAddress();
                }
            }
            catch (Exception e)
            {
            }

            conexionBaseDeDatos.setPhoneName(phoneName);
            conexionBaseDeDatos.setMac(mac);

        }

        /**
         * Returns the raw server reply, that reply prefixed with "ERR1: " when it contains "Err",
         * or "ERR" when an exception escapes.
         */
        @Override
        protected String doInBackground(Void... voids)
        {
            try
            {

                // Token building sits in its own try, so any failure here (request, key or cipher)
                // leaves the ad id unset while registration still goes ahead.
                try {
                    ApiClient cliente = new ApiClient();
                    // The plain text to encrypt is fetched from the server with a fresh client,
                    // separate from the registration client.
                    String json=cliente.requestString(ApiEndpoints.getSecureUrl(), context);

                    // The key, algorithm name and transformation all come from string resources,
                    // so changing the cipher means changing those resources together.
                    String llave = context.getString(R.string.llave);
                    String ALGORITMO = context.getString(R.string.ALGORITMO);
                    String TRANSFORMACION = context.getString(R.string.TRANSFORMACION);

                    // The key bytes are the resource string's bytes in the platform default
                    // charset; their length must suit the named algorithm, or init throws.
                    SecretKeySpec key = new SecretKeySpec(llave.getBytes(), ALGORITMO);
                    Cipher cipher = Cipher.getInstance(TRANSFORMACION);
                    // The IV length equals the cipher's block size and is freshly random for each
                    // registration, so the same input gives a different token each time.
                    byte[] iv = new byte[cipher.getBlockSize()];
                    SecureRandom secureRandom = new SecureRandom();
                    secureRandom.nextBytes(iv);
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
                    // The text is padded to a 16-byte block before encryption, so the
                    // transformation's block size has to match that padding.
                    byte[] cipherText = cipher.doFinal(AppUtils.padToBlock16(json).getBytes());
                    // Token: encoded IV followed by the encoded cipher text
                    String TOKEN= AppUtils.toHex(ivParameterSpec.getIV()) + AppUtils.toHex(cipherText);
                    // The token is sent in the ad id field of the registration request.
                    conexionBaseDeDatos.setAdId(TOKEN);

                }
                catch (Exception e)
                {

                }



                // Only an empty reply (after trimming) is read as success in onPostExecute; any
                // other text leads to a dialog.
                String respuesta= conexionBaseDeDatos.requestString(ApiEndpoints.register(), context);
                try {
                    // For example, a reply "Err..." becomes "ERR1: Err...", which onPostExecute
                    // shows as the dialog message.
                    if(respuesta.contains("Err"))
                    {
                        respuesta="ERR1: "+respuesta;
                    }
                }
                catch (Exception e)
                {

                }
                return respuesta;


            }
            catch (Exception e)
            {
                // Exceptions from the registration request end up here as plain "ERR", which falls
                // into the generic error 102 dialog.
                return "ERR";
            }


        }

        /**
         * Three outcomes: a server "Err" reply shows its text, an empty reply continues to the
         * user lookup, and anything else shows error 102.
         */
        @Override
        protected void onPostExecute(String result)
        {
            // The retry button checks the network first, then the VPN, and only then restarts the
            // whole flow through Continuar.
            if(result.contains("ERR1:"))
            {

                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage(result)
                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        // Code 9 marks a missing network at this retry.
                                        if(!AppUtils.isNetworkConnected(context))
                                        {
                                            ventanaConexion(9);
                                        }
                                        else
                                        {
                                            if(AppUtils.isVpnActive(context))
                                            {
                                                ventanaVPN();
                                            }
                                            else
                                            {
                                                Continuar();
                                            }
                                        }
                                    }
                                }
                        )
                        .setCancelable(false).show();
                // The overlay is hidden right after the dialog appears, because the retry shows it
                // again through Continuar.
                rlLoading.setVisibility(View.GONE);
            }
            else if(result.trim().equals(""))
            {
                // Registration succeeded, so the new record is loaded and the first-time
                // instructions are shown.
                new ExistingUserCheckTask().execute();
            }
            else
            {

                // This dialog covers every non-empty reply without "Err" as well as the bare "ERR"
                // returned after an exception.
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage("An error has occurred, try again 102")
                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        if(!AppUtils.isNetworkConnected(context))
                                        {
                                            ventanaConexion(10);
                                        }
                                        else
                                        {
                                            if(AppUtils.isVpnActive(context))
                                            {
                                                ventanaVPN();
                                            }
                                            else
                                            {
                                                Continuar();
                                            }

                                        }
                                    }
                                }
                        )
                        .setCancelable(false).show();
                // Hidden here for the same reason: Continuar shows the overlay again on retry.
                rlLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the signed-in email. An existing user is loaded and sent to AdminActivity, while an
     * unknown one goes on to RegistrationTask.
     */
    public class AdminLoginTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            // Replaces the shared client so it carries only the email for this lookup.
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setEmail(email);
        }


        @Override
        protected String doInBackground(Void... voids)
        {

            try
            {
                // Same parsing as ExistingUserCheckTask: a null or empty reply means no user, and
                // any missing or non-numeric field gives an "ERR" result.
                JSONObject json= conexionBaseDeDatos.requestJson(ApiEndpoints.getUserUrl(), context);
                if(json==null||json.toString().equals(""))
                {
                    return "NOEXISTE";
                }
                else
                {
                    UserData user = new UserData();

                    user.setCode(json.getString("code"));
                    user.setUserId(Integer.parseInt(json.getString("userId")));
                    user.setEmail(json.getString("email"));
                    user.setLvl(json.getString("lvl"));

                    try {
                        user.setDecodedLvl(CodecUtils.decode(context, json.getString("lvl"), R.string.llave_datos));
                    }
                    catch (Exception e)
                    {

                    }

                    user.setLanguage(json.getString("language"));
                    user.setCountry(json.getString("country"));
                    user.setTaskPoints(Integer.parseInt(json.getString("allPoints")));
                    user.setUserStateId(Integer.parseInt(json.getString("userStateId")));
                    user.setStateId(Integer.parseInt(json.getString("userStateId")));
                    user.setAllGivePoints(Integer.parseInt(json.getString("allGivePoints")));

                    user.setReferalPoints(Integer.parseInt(json.getString("referalVar1")));
                    user.setReferalVar2(Integer.parseInt(json.getString("referalVar2")));

                    user.setWait(Integer.parseInt(json.getString("wait")));

                    // Stored in AppConfig before returning, so onPostExecute can read the email
                    // from it.
                    AppConfig.setUser(user);
                    return "EXISTE";
                }

            }
            catch (Exception e)
            {
                // Error results start with "ERR" and are turned into connection dialog code 5 in
                // onPostExecute.
                return "ERR"+e;
            }
        }

        /**
         * Routes by result: "ERR" shows a connection dialog, "EXISTE" opens AdminActivity, and
         * "NOEXISTE" registers the user.
         */
        @Override
        protected void onPostExecute(String result)
        {
            if(result.startsWith("ERR"))
            {
                ventanaConexion(5);
            }
            else if(result.equals("EXISTE"))
            {
                try
                {
                    AppUtils.writeToFile(context,AppConfig.getUser().getEmail(),"");
                }
                catch (Exception e)
                {

                }

                // The email is read back from the loaded user record, not from the static email
                // field.
                AppConfig.setEmail(AppConfig.getUser().getEmail());

                // Unlike the first-time path, no FirstTime extra is passed to this screen.
                Intent adminActivity = new Intent(LoginActivity.this, AdminActivity.class);
                startActivity(adminActivity);



                LoginActivity.this.finish();
            }
            else if(result.equals("NOEXISTE"))
            {
                // Registration keeps the loading overlay visible; the overlay is hidden only when
                // the chain ends in a dialog or a new screen.
                new RegistrationTask().execute();
            }
            else
            {
                // Shows any other result text as a message and stops the loading state.
                AppUtils.showMessageDialog(context,result);
                rlLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the country to the server. A null or empty reply lets the flow continue; a reply
     * carrying a country means the app is not offered there.
     */
    public class CountryCheckTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute() {
            // Gets its own client, so it does not touch the client the user tasks build.
            conexionBaseDeDatos2 = new ApiClient();


                // Uses the stored user's country if it is set, otherwise index 0 of the device
                // country codes.
                String idioma[]= AppUtils.getCountryCodes(context);
                String st= AppConfig.getUser().getCountry();
                // Unlike RegistrationTask, this check also treats a null stored country as unset.
                if(st==null||st.equals(""))
                {
                    conexionBaseDeDatos2.setCountry(idioma[0]);
                }
                else
                {
                    conexionBaseDeDatos2.setCountry(st);
                }

        }


        @Override
        protected String doInBackground(Void... voids)
        {

            try
            {
                // The meaning is reversed from the user lookups: an empty reply is the go-ahead,
                // not a failure.
                JSONObject json= conexionBaseDeDatos2.requestJson(ApiEndpoints.country(), context);
                if(json==null||json.toString().equals(""))
                {
                    return "NOEXISTE";
                }
                else
                {
                    // A reply such as {"country":"XX"} makes the task return "XX", which
                    // onPostExecute shows as a blocked-country message.
                    return json.getString("country");
                }
            }
            catch (Exception e)
            {
                // Errors use an "ERR:" prefix with a colon, which onPostExecute checks for with
                // contains.
                return "ERR:"+e;
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            // On error an error-code dialog and the connection dialog with code 4 are both shown.
            if(result.contains("ERR:"))
            {
                AppUtils.showErrorCodeDialog(context, 101);
                ventanaConexion(4);
            }
            else if(result.equals("NOEXISTE"))
            {
                // The country is allowed, so the user lookup follows.
                new AdminLoginTask().execute();
            }
            else
            {
                // The returned country is placed inside the parentheses of the message, and the
                // flow stops here.
                AppUtils.showMessageDialog(context,"This application is not available in your country ("+result+"). We do our best to be available all over the world");
                rlLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point of the server chain, used after sign-in and by every retry button; it shows the
     * overlay and starts the country check.
     */
    public void Continuar()
    {
        rlLoading.setVisibility(View.VISIBLE);
        new CountryCheckTask().execute();
    }

    //region Google
    private void firebaseAuthWithGoogle(String idToken) {

        // Exchanges the Google ID token for a Firebase credential; the listener is bound to this
        // activity, so it is dropped if the activity stops.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, keep the signed-in user's email
                            Log.d("LOGINTAG", "signInWithCredential:success");
                            // The Firebase user's email is what every later task sends to the
                            // server.
                            email=mAuth.getCurrentUser().getEmail();

                            // Code 1 is used by both the Google and the Facebook paths when there
                            // is no network after sign-in.
                            if(!AppUtils.isNetworkConnected(context))
                            {
                                ventanaConexion(1);
                            }
                            else
                            {
                                if(AppUtils.isVpnActive(context))
                                {
                                    ventanaVPN();
                                }
                                else
                                {
                                    rlLoading.setVisibility(View.VISIBLE);
                                    Continuar();
                                }
                            }


                        } else {
                            // A Firebase failure only logs and hides the overlay, leaving the user
                            // on this screen to try again.
                            Log.w("LOGINTAG", "signInWithCredential:failure", task.getException());
                            rlLoading.setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * Every result goes to the Facebook callback manager first, so the Facebook button gets its
     * login result; only results with the Google request code are handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when Google sign-in was cancelled or failed; that case
            // only hides the overlay.
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The ID token is present because the sign-in options in onCreate ask for it with
                // the web client id.
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w("LOGINTAG", "Google sign in failed", e);

                rlLoading.setVisibility(View.GONE);
            }
        }
    }
    //endregion

    //region Facebook
    private void handleFacebookAccessToken(final AccessToken token) {
        // Turns the Facebook access token into a Firebase credential and continues only if the
        // Firebase user has a usable email.
        Log.d("LOGINTAG", "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, keep the signed-in user's email
                            Log.d("LOGINTAG", "signInWithCredential:success");
                            // The local variable shadows the static field, so the static field is
                            // assigned by its full name on the next line.
                            String email=mAuth.getCurrentUser().getEmail();
                            LoginActivity.email = email;
                            // An email that is null, empty or a single space is rejected, because
                            // the server tasks identify the user by email.
                            if(email!=null&&!email.equals("")&&!email.equals(" "))
                            {
                                if(!AppUtils.isNetworkConnected(context))
                                {
                                    ventanaConexion(1);
                                }
                                else
                                {
                                    if(AppUtils.isVpnActive(context))
                                    {
                                        ventanaVPN();
                                    }
                                    else
                                    {
                                        rlLoading.setVisibility(View.VISIBLE);
                                        Continuar();
                                    }
                                }
                            }
                            else
                            {
                                try {
                                    // Both sessions are signed out, so the next attempt starts a
                                    // fresh Facebook and Firebase login; a failure in either is
                                    // ignored.
                                    LoginManager.getInstance().logOut();
                                } catch (Exception e) {

                                }
                                try {
                                    FirebaseAuth.getInstance().signOut();
                                } catch (Exception e) {

                                }
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle("INFO")
                                        .setMessage("For the correct use of the application to be able to log in with Facebook your account must have an Email")
                                        .setPositiveButton("", new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {

                                                    }
                                                }
                                        )
                                        .setCancelable(false).show();
                            }
                        } else {
                            // On Firebase failure only the overlay is hidden and the error is
                            // logged.
                            rlLoading.setVisibility(View.GONE);
                            Log.w("LOGINTAG", "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }
    // endregion

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);




        context=this;
        activity=this;

        // The status bar is styled through AppUtils right after the layout is set.
        AppUtils.applyDarkStatusBar(this);

        tvPolitica = findViewById(R.id.tvPolitica);
        // Opens the privacy policy URL from AppConfig, through a browser chooser when some app can
        // handle it.
        tvPolitica.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                String title = "Choose Your Browser";
                Intent intent = Intent.createChooser(launchBrowser, title);
                if (launchBrowser.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    // With no resolving app, a plain view intent is tried, and
                    // ActivityNotFoundException is ignored, so the tap then does nothing.
                    Intent backup = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                    try {
                        startActivity(backup);
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
            }
        });

        rlLoading=findViewById(R.id.rlCargando);
        try
        {
            // The static context is set before the lookup call, and any exception is swallowed so
            // the screen still loads.
            CountryLookup.context = context;
            CountryLookup.fetchCountryCode();
        }
        catch (Exception e)
        {

        }

        etEmail=findViewById(R.id.etEmail);
        bContinuar=findViewById(R.id.bContinuar);


        bGoToCoinbase=findViewById(R.id.bGoToCoinbase);


        try{
                // Writes an empty value through the same call that later stores the signed-in
                // user's email; a failure is ignored.
                AppUtils.writeToFile(context,"","");
        }
        catch (Exception exc)
        {
        }

        iVGoogle=findViewById(R.id.iVGoogle);
        iVGoogle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result comes back in onActivityResult under RC_SIGN_IN.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
                // The overlay is shown when sign-in starts and hidden again on failure in
                // onActivityResult or firebaseAuthWithGoogle.
                rlLoading.setVisibility(View.VISIBLE);
            }
        });

        // Opens a fixed external link with the same chooser-then-fallback logic as the privacy
        // policy link.
        bGoToCoinbase.setOnClickListener(new View.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(View v)
                                             {
                                                 final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coinbase.com/join/REFERRAL_CODE"));
                                                 String title = "Choose Your Browser";
                                                 Intent intent = Intent.createChooser(launchBrowser, title);
                                                 if (launchBrowser.resolveActivity(getPackageManager()) != null) {
                                                     startActivity(intent);
                                                 } else {
                                                     Intent backup = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coinbase.com/join/REFERRAL_CODE"));
                                                     try {
                                                         startActivity(backup);
                                                     } catch (ActivityNotFoundException ignore) {
                                                     }
                                                 }
                                             }
                                         }

        );

        //region Bloque de google
        mAuth = FirebaseAuth.getInstance();
        // requestIdToken with the web client id is needed for getIdToken to return the token that
        // firebaseAuthWithGoogle uses; requestEmail asks for the account email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // endregion bloque de google

        //region Bloque de facebook
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        // The email permission is requested because the Facebook path refuses accounts without an
        // email.
        loginButton.setReadPermissions("email", "public_profile");
        // Success goes on to Firebase; cancel and error only log, and the screen stays as it was.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(final LoginResult loginResult)
            {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d("LOGINTAG", "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("LOGINTAG", "facebook:onError", error);
            }
        });
        //endregion bloque de facebook
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    /**
     * Back is ignored, so this screen can only be left by signing in or through a dialog's exit
     * button.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Not read or assigned anywhere in this class.
     */
    AlertDialog alertConfirmEmail;
    /**
     * Keeps the current connection dialog so a new one can replace it instead of stacking on top.
     */
    AlertDialog alertaInternet;
    /**
     * Shows the no-connection dialog, with the caller's code in parentheses; for example,
     * ventanaConexion(4) appends " (4)" to the message. Retry checks the network again (code 2),
     * then the VPN, then calls Continuar; exit finishes the activity.
     */
    public void ventanaConexion(int i)
    {
        // The overlay is hidden because the flow stops until the user picks a button.
        rlLoading.setVisibility(View.GONE);
        try
        {
            // A dialog that is still showing is cancelled first; errors while doing so are
            // ignored.
            if(alertaInternet!=null)
                if(alertaInternet.isShowing())
                {
                    alertaInternet.cancel();
                }
        }
        catch (Exception e)
        {

        }
        // The dialog cannot be cancelled, so the user must choose retry or exit.
        alertaInternet = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(DialogStrings.connectionTitle)
                .setMessage(DialogStrings.noConnectionMessage+" ("+i+")")
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                if(!AppUtils.isNetworkConnected(context))
                                {
                                    ventanaConexion(2);
                                }
                                else
                                {
                                    if(AppUtils.isVpnActive(context))
                                    {
                                        ventanaVPN();
                                    }
                                    else
                                    {
                                        Continuar();
                                    }

                                }
                            }
                        }
                )
                .setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                finish();
                            }
                        }
                )
                .setCancelable(false).show();
    }

    /**
     * Shows the VPN warning and stops the flow; retry checks the network (code 3) and the VPN
     * again before calling Continuar.
     */
    public void ventanaVPN()
    {
        rlLoading.setVisibility(View.GONE);
        // This dialog is not kept in a field, but each button press closes it before any new
        // dialog opens.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("")
                .setMessage(DialogStrings.vpnMessage)
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                if (!AppUtils.isNetworkConnected(context)) {
                                    ventanaConexion(3);
                                } else {
                                    if (AppUtils.isVpnActive(context)) {
                                        ventanaVPN();
                                    } else {
                                        Continuar();
                                    }
                                }
                            }
                        })
                .setPositiveButton(DialogStrings.exitButton, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Exit finishes the activity instead of returning to the sign-in
                                // buttons.
                                finish();
                            }
                        })
                .setCancelable(false).show();
    }

}
