/*
 * Sends form-encoded POST requests to a rewards server and checks the replies, using either Apache
 * HttpClient or Volley depending on AppConfig.useVolley. Callers first fill the instance fields
 * through the setters. Each request then reads those fields, adds a hex token made by encrypting a
 * seed resource string, adds an encrypted checksum of field lengths, and posts everything. A reply
 * must be a body, the marker "#2##2", and hex of an IV plus ciphertext that decrypts to the body's
 * length; otherwise the body is dropped. The Volley paths queue work on a shared static queue and
 * block the caller by polling a volatile flag that the listeners set, while Apache requests to
 * five known host names use a client built on a keystore from raw resources.
 */
package app.rewards.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

import fendator.freecryptogram.R;
import app.rewards.data.AppConfig;
import app.rewards.data.CodecUtils;
import app.util.AppUtils;

/**
 * Request and reply state lives in plain instance fields that every call overwrites, so calls on
 * one instance must not overlap. The static queue is the only state shared between instances.
 */
public class ApiClient {
    /**
     * Raw reply text, or the Volley error message, written by a listener on the delivery thread
     * and read by the waiting caller once responseReady is true. It is null when an error carries
     * no message.
     */
    String response = null;
    /**
     * Bitmap decoded by the last openStreamVolley call; its error listener resets it to null.
     */
    Bitmap bitmap = null;
    /**
     * Content stream of the latest Apache response. The JSON and string paths read and close it,
     * while openStreamApache hands it to its caller unread.
     */
    InputStream responseStream = null;
    /**
     * Parsed reply kept on the instance. When the verified text fails to parse, the JSON methods
     * return whatever an earlier call left here, or null on a fresh instance.
     */
    JSONObject result = null;
    /**
     * Verified reply body used by the JSON methods; emptied whenever the split, the hex decoding,
     * the decryption or the length check fails.
     */
    String responseText = "";

    private String appVersion;
    private String packageName;
    /**
     * Plaintext seed, reloaded from a string resource at the start of each request. Its encrypted
     * form becomes the first form value and is counted in the checksum.
     */
    private String payloadSeed = "";

    /**
     * Form values posted with every request. All start as empty strings. userId, email, ads and
     * videoAds, together with the fields further down, are summed by length for the checksum, so
     * they must never be null.
     */
    private String selectedCoin = "";
    private String userId = "";
    private String email = "";
    private String language = "";
    private String country = "";
    private String win = "";
    private String allPoints = "";
    private String ads = "";
    private String videoAds = "";
    private String userStateId = "";
    private String coins = "";
    private String usd = "";
    private String usdPrice = "";
    private String withdrawalNumber = "";
    private String idioma = "";
    private String referalCode = "";
    private String referalUserId = "";
    private String phoneName = "";

    /**
     * mac, the two extra values, advertiser and adId go into the length checksum as well as into
     * the form. s6Value is posted as "S6" and is not summed.
     */
    private String mac = "";
    private String extraValueOne = "";
    private String extraValueTwo = "";
    private String s6Value = "";
    private String promotionalCode = "";
    private String advertiser = "";
    private String gameId = "";
    private String adId = "";

    /**
     * Set false before a Volley request is queued and set true by either listener, or by the catch
     * when queuing fails. It is volatile so the polling caller sees the write made on the delivery
     * thread, along with the fields written before it.
     */
    volatile boolean responseReady = false;

    // one queue for every Volley request, started once; it answers on a thread of its own, so a
    // caller that waits for the answer never waits on the main thread's looper
    private static RequestQueue requestQueue;

    /**
     * On first use, creates the queue with a disk cache in a "volley" folder under the application
     * cache directory, four network dispatcher threads and a single-thread executor for delivery.
     * It is synchronized so two concurrent first calls cannot build two queues.
     */
    private static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()), 4, new ExecutorDelivery(Executors.newSingleThreadExecutor()));
            requestQueue.start();
        }
        return requestQueue;
    }

    // Passes the value through unchanged
    private String echo(Context context, String str) {
        // Every form value passes through here and comes back as the same reference, so the posted
        // value is exactly the field as set.
        return str;
    }

    /**
     * Picks a raw keystore resource from the first of five host substrings found in the URL, loads
     * it as a BKS keystore with a password from a string resource, and wraps it in
     * TrustedSocketFactory. Any exception returns null. That includes the lookup of resource id 0
     * when no substring matches, which Resources rejects.
     */
    protected SSLSocketFactory createSslFactory(Context context, String url) {
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");

            int resId = 0;
            // The checks run in this order, so a URL that contains two of these substrings gets
            // the keystore of the earlier one.
            if (url.contains("alpha.example")) {
                resId = R.raw.certs_x25519_store;
            } else if (url.contains("beta.example")) {
                resId = R.raw.certs_curve448;
            } else if (url.contains("gamma.example")) {
                resId = R.raw.certs_x448_store;
            } else if (url.contains("delta.example")) {
                resId = R.raw.certs_curve25519;
            } else if (url.contains("epsilon.example")) {
                resId = R.raw.certs_edwards25519;
            }
            InputStream in = context.getResources().openRawResource(resId);

            try {
                keyStore.load(in, context.getString(R.string.security_key).toCharArray());
            } finally {
                // Closed in finally, so the resource stream is released even when keyStore.load
                // rejects the password or the format and the outer catch returns null.
                in.close();
            }

            return new TrustedSocketFactory(keyStore);

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset. Plain http uses port 80, and https
     * uses port 443 with the keystore-backed factory. The thread-safe connection manager lets one
     * client serve several threads. If any exception occurs while the registry or manager is
     * built, a default client with the platform's usual sockets is returned instead.
     */
    public HttpClient createHttpClient(Context context, String url) {
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // createSslFactory can return null. Whatever it returns is registered here, and a
            // failure at this step falls through to the catch below.
            schemeRegistry.register(new Scheme("https", createSslFactory(context,url), 443));

            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

            return new DefaultHttpClient(manager, httpParams);

        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Takes the Volley path only when AppConfig.useVolley is exactly "true"; null or any other
     * value selects Apache. Both paths end by returning the shared result field.
     */
    public JSONObject requestJson(String url, Context context) {

        if (AppConfig.useVolley!=null && AppConfig.useVolley.equals("true"))
        {
            Log.e("NETCLIENT", "Volley");
            return requestJsonVolley(url,context);
        }
        else{
            Log.e("NETCLIENT", "Apache");
            return requestJsonApache(url,context);
        }
    }


    /**
     * Apache version of the JSON request. It posts the form synchronously on the calling thread,
     * then verifies the reply and parses it. It returns the result field, which keeps an older
     * object when this reply does not parse.
     */
    public JSONObject requestJsonApache(String url, Context context) {
        payloadSeed = context.getString(R.string.seed_filter);
        responseStream = null; // a failed request must not read an earlier request's stream
        HttpClient httpClient = null;

        try {
            if (AppConfig.useHttps.equals("true"))
                url = url.replace("http://", "https://");
        } catch (Exception e) {
        }

        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }

        try {
            // versionName feeds both "myVer" and the checksum. If the lookup throws, the field
            // keeps the value from an earlier call on this instance, which is null on a fresh one.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        try {
            // The keystore-backed client is chosen when the SSL flag is unset or "true" and the
            // URL names one of the five hosts createSslFactory knows. Every other URL gets a
            // default client.
            if ((AppConfig.getSslFlag() == null || AppConfig.getSslFlag().equals("true")) && (url.contains("alpha.example") || url.contains("beta.example") || url.contains("gamma.example") || url.contains("delta.example") || url.contains("epsilon.example"))) {
                httpClient = createHttpClient(context, url);
            }
            else {
                httpClient = new DefaultHttpClient();
            }


            HttpPost httpPost = new HttpPost(url);


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            String crypthex="";
            String pack="";

            try {
                //ENCRYPTION
                String seed_key = context.getString(R.string.encription_key);
                String algorithm = context.getString(R.string.initial_iv);
                String cipher_suite = context.getString(R.string.ciphe_suit);

                //NORMAL INIT USING SEEDKEY AS A SECRET
                byte[] raw = seed_key.getBytes();
                // The key bytes are the resource string in the platform default charset. The key
                // algorithm comes from the resource named initial_iv and the transformation from
                // ciphe_suit, so all three must agree for init to succeed.
                SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                Cipher cipher = Cipher.getInstance(cipher_suite);


                //Create a random IV
                byte[] iv = new byte[cipher.getBlockSize()];
                // A new random IV, sized to the cipher's block, is drawn for every message, so the
                // same seed gives a different token each time. The IV travels in clear as the
                // token's hex prefix.
                SecureRandom randomSecureRandom = new SecureRandom();
                randomSecureRandom.nextBytes(iv);
                IvParameterSpec ivParams = new IvParameterSpec(iv);

                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                // The seed is padded by AppUtils.padToBlock16 and then encoded with the default
                // charset before encryption.
                byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(payloadSeed).getBytes());

                // The token is the IV hex followed by the ciphertext hex; with a 16-byte block the
                // first 32 characters are the IV. If any step above throws, crypthex stays empty
                // and the empty value is still posted and summed.
                crypthex = AppUtils.toHex(ivParams.getIV())+AppUtils.toHex(encrypted);
            } catch (Exception e) {
            }

            // The name of this first field comes from a string resource, not a literal. The pairs
            // are posted in list order, so this token leads the body.
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.input_name), echo(context,crypthex)));

            nameValuePairs.add(new BasicNameValuePair("bundle", echo(context,packageName)));
            nameValuePairs.add(new BasicNameValuePair("myVer", echo(context,appVersion)));
            nameValuePairs.add(new BasicNameValuePair("email", echo(context,email)));
            nameValuePairs.add(new BasicNameValuePair("language", echo(context,language)));
            nameValuePairs.add(new BasicNameValuePair("country", echo(context,country)));
            nameValuePairs.add(new BasicNameValuePair("win", echo(context,win)));

            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.exv1), echo(context,extraValueOne)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.exv2), echo(context,extraValueTwo)));

            nameValuePairs.add(new BasicNameValuePair("S6", s6Value));

            nameValuePairs.add(new BasicNameValuePair("allPoints", echo(context,allPoints)));

            nameValuePairs.add(new BasicNameValuePair("ads", echo(context,ads)));
            nameValuePairs.add(new BasicNameValuePair("videoads", echo(context,videoAds)));

            nameValuePairs.add(new BasicNameValuePair("userStateId", echo(context,userStateId)));
            nameValuePairs.add(new BasicNameValuePair("userId", echo(context,userId)));
            nameValuePairs.add(new BasicNameValuePair("coins", echo(context,coins)));
            nameValuePairs.add(new BasicNameValuePair("usd", echo(context,usd)));
            nameValuePairs.add(new BasicNameValuePair("usdPrice", echo(context,usdPrice)));
            nameValuePairs.add(new BasicNameValuePair("withdrawalNumber", echo(context,withdrawalNumber)));

            nameValuePairs.add(new BasicNameValuePair("idioma", echo(context,idioma)));
            nameValuePairs.add(new BasicNameValuePair("referalCode", echo(context,referalCode)));
            nameValuePairs.add(new BasicNameValuePair("referalUserId", echo(context,referalUserId)));
            nameValuePairs.add(new BasicNameValuePair("phoneName", echo(context,phoneName)));

            nameValuePairs.add(new BasicNameValuePair("mac", echo(context,mac)));

            nameValuePairs.add(new BasicNameValuePair("promotionalCode", echo(context,promotionalCode)));



            nameValuePairs.add(new BasicNameValuePair("da", adId));


            nameValuePairs.add(new BasicNameValuePair("advertiser", echo(context,advertiser)));
            nameValuePairs.add(new BasicNameValuePair("selectedCoin", echo(context,selectedCoin)));

            // pseudoId comes from AppConfig rather than from this instance, so every client sends
            // the same value.
            nameValuePairs.add(new BasicNameValuePair("pseudoId", echo(context,AppConfig.pseudoId)));



            nameValuePairs.add(new BasicNameValuePair("gameId", echo(context,gameId)));



            // INDICATES THAT WILL USE SUM VALIDATION
            int check=0;
            check=userId.trim().length()+
                  email.trim().length()+
                  extraValueOne.trim().length()+
                  extraValueTwo.trim().length()+
                  ads.trim().length()+
                  videoAds.trim().length()+
                  advertiser.trim().length()+
                  appVersion.trim().length()+
                  mac.trim().length()+
                  crypthex.trim().length()+
                  packageName.trim().length()+
                  adId.trim().length()
            ;





            pack=check+"";
            String seed_key="";
            String algorithm="";
            String cipher_suite="";

            try {
                //ENCRYPTION FOR SM
                seed_key = context.getString(R.string.encription_key);
                algorithm = context.getString(R.string.initial_iv);
                cipher_suite = context.getString(R.string.ciphe_suit);

                //NORMAL INIT USING SEEDKEY AS A SECRET
                byte[] raw = seed_key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                Cipher cipher = Cipher.getInstance(cipher_suite);


                //Create a random IV
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom randomSecureRandom = new SecureRandom();
                randomSecureRandom.nextBytes(iv);
                IvParameterSpec ivParams = new IvParameterSpec(iv);

                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                // The decimal sum is encrypted under its own fresh IV, in the same
                // IV-hex-plus-ciphertext-hex layout as the token. If encryption throws, pack keeps
                // the plain decimal string, and that string is posted as SM.
                byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(pack).getBytes());

                pack =  AppUtils.toHex(ivParams.getIV())+AppUtils.toHex(encrypted);
            } catch (Exception e) {
            }
            nameValuePairs.add(new BasicNameValuePair("SM", pack));



            // UrlEncodedFormEntity built without a charset argument encodes the values with
            // ISO-8859-1, the HTTP default.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // This call blocks the current thread. Only protocol and I/O errors are caught, and
            // both leave responseStream null because of the reset at the top.
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            responseStream = entity.getContent();
        } catch (ClientProtocolException e) {
            Log.e("NETCLIENT", "E1" + e.toString() + " --- " + e.getMessage());
        } catch (IOException e) {
            Log.e("NETCLIENT", "E2" + e.toString() + " --- " + url);
        }

        try {
            // The reply is decoded as ISO-8859-1, so each byte becomes one char. It is read line
            // by line, with a newline appended after every line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);


            StringBuilder sb = new StringBuilder();

            String line = null;
            try {

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                responseStream.close();

                // Cleared before the checks, so a reply that fails any of them leaves no text
                // behind from an earlier call.
                responseText = "";

                try {
                    //DECRYPTION
                    String text = sb.toString().trim();
                    // The reply splits into the body before "#2##2" and the hex after it. A reply
                    // without the marker throws on index 1 and ends as empty text. Anything after
                    // a second marker is ignored, because only parts 0 and 1 are read.
                    String res = text.split("#2##2")[0];
                    String pack = text.split("#2##2")[1];
                    String seed_key = context.getString(R.string.encription_key);
                    String algorithm = context.getString(R.string.initial_iv);
                    String cipher_suite = context.getString(R.string.ciphe_suit);
                    byte[] raw = seed_key.getBytes();
                    SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                    Cipher cipher = Cipher.getInstance(cipher_suite);
                    // The first blockSize*2 hex digits are the IV (32 digits for a 16-byte block).
                    // The remaining digits are the ciphertext.
                    byte[] iv = CodecUtils.decodeHex(pack.substring(0, cipher.getBlockSize() * 2));
                    IvParameterSpec ivParams = new IvParameterSpec(iv);
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
                    byte[] decrypted = cipher.doFinal(
                            CodecUtils.decodeHex(pack.substring(
                                    cipher.getBlockSize() * 2)
                            ));


                    // The body is accepted only if the trimmed plaintext is its length in chars.
                    // The body {"a":1} has length 7, so the plaintext must read 7. A non-numeric
                    // plaintext throws and is handled like a mismatch.
                    if (Integer.parseInt(new String(decrypted).trim()) == res.length()) {
                        responseText = res;
                    } else

                    {
                        responseText = "";
                    }
                } catch (Exception e) {
                    responseText = "";
                }


                try {
                    // Parsing the empty string throws JSONException, which is swallowed here, so a
                    // rejected reply leaves result unchanged.
                    result = new JSONObject(responseText);
                } catch (JSONException e) {
                }

            } catch (IOException e) {
                System.out.println("e11: " + e);
            }
        } catch (UnsupportedEncodingException e) {
            System.out.println("e11: " + e);
        }

        return result;
    }

    /**
     * Same routing rule as requestJson. The Volley path returns PNG bytes of a decoded image,
     * while the Apache path returns the raw response stream.
     */
    public InputStream openStream(String url, Context context) {

        if (AppConfig.useVolley!=null && AppConfig.useVolley.equals("true"))
        {
            Log.e("NETCLIENT", "Volley Stream");
            return openStreamVolley(url,context);
        }
        else{
            Log.e("NETCLIENT", "Apache Stream");
            return openStreamApache(url,context);
        }

    }

    /**
     * Posts an empty form and returns the entity's content stream unread, so the caller must read
     * and close it. It returns null on protocol or I/O errors. Unlike the other request paths, it
     * skips the https rewrite and sends no form values.
     */
    public InputStream openStreamApache(String url, Context context) {
        HttpClient httpClient = null;


        try {
            if ((AppConfig.getSslFlag() == null || AppConfig.getSslFlag().equals("true")) && (url.contains("alpha.example") || url.contains("beta.example") || url.contains("gamma.example") || url.contains("delta.example") || url.contains("epsilon.example"))) {
                httpClient = createHttpClient(context, url);
            } else httpClient = new DefaultHttpClient();


            HttpPost httpPost = new HttpPost(url);


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            responseStream = entity.getContent();
            return responseStream;
        } catch (ClientProtocolException e) {
            Log.e("NETCLIENT", "E5" + e.toString() + " --- " + e.getMessage());
        } catch (IOException e) {
            Log.e("NETCLIENT", "E6" + e.toString() + " --- " + url);
        }

        return null;
    }

    /**
     * Downloads an image through the shared queue, blocks the caller until a listener fires, then
     * re-encodes the bitmap as PNG in memory. It returns null when the error listener ran or
     * queuing failed.
     */
    public InputStream openStreamVolley(String url, Context context) {

        responseReady=false;
        payloadSeed = context.getString(R.string.seed_filter);

        try {
            if (AppConfig.useHttps.equals("true"))
                url = url.replace("http://", "https://");
        } catch (Exception e) {
        }

        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        try {
            RequestQueue mRequestQueue = requestQueue(context);
            // A maxWidth and maxHeight of 0 ask Volley for the image at its full decoded size. The
            // null decode config leaves the pixel format to the bitmap decoder.
            ImageRequest imageRequest = new ImageRequest(url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap lbitmap) {
                            bitmap=lbitmap;
                            responseReady=true;
                        }
                    },0,0,null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            bitmap=null;
                            responseReady=true;
                        }
                    });

            // A 30-second timeout with zero retries, so a slow or failing request produces a
            // single error callback instead of repeated attempts.
            imageRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mRequestQueue.add(imageRequest);

        } catch (Exception e) {
            Log.e("NETCLIENT", "E5" + e.toString() + " --- " + e.getMessage());
            // Marks the request ready when queuing itself fails, so the wait loop below ends at
            // once and bitmap decides the result.
            responseReady=true;
        }


        // Polls every 200 ms and ends only when a listener or the catch above sets the flag. The
        // waiting thread must not be the queue's delivery thread, or the listener that sets the
        // flag could never run.
        while (!responseReady) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }

        if (bitmap == null)
            return null;
        ByteArrayOutputStream streamVolley = new ByteArrayOutputStream();
        // PNG ignores the quality argument. The bytes are therefore a lossless re-encoding of the
        // decoded bitmap, not the bytes the server sent.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, streamVolley);
        byte[] byteArray = streamVolley.toByteArray();


        // The returned stream is backed by memory only, so no network connection stays open behind
        // it.
        ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);


        return bis;

    }


    //<<<< RequestString calling >>>>
    public String requestString(final String url, final Context context) {

        // Routes like requestJson. When the method returns, both paths give either the verified
        // body or an empty string, never null.
        if (AppConfig.useVolley!=null && AppConfig.useVolley.equals("true"))
        {
            Log.e("NETCLIENT", "Volley String");
            return requestStringVolley(url,context);
        }
        else{
            Log.e("NETCLIENT", "Apache String");
            return requestStringApache(url,context);
        }

    }

    /**
     * Apache string request. It uses the same form, checksum and client choice as
     * requestJsonApache, but returns the verified body text instead of a JSON object.
     */
    public String requestStringApache(String url, Context context) {
        payloadSeed = context.getString(R.string.seed_filter);
        responseStream = null; // a failed request must not read an earlier request's stream

        try {
            if (AppConfig.useHttps.equals("true"))
                url = url.replace("http://", "https://");
        } catch (Exception e) {
        }


        HttpClient httpClient = null;

        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        try {
            if ((AppConfig.getSslFlag() == null || AppConfig.getSslFlag().equals("true")) && (url.contains("alpha.example") || url.contains("beta.example") || url.contains("gamma.example") || url.contains("delta.example") || url.contains("epsilon.example"))) {
                httpClient = createHttpClient(context, url);
            } else httpClient = new DefaultHttpClient();


            HttpPost httpPost = new HttpPost(url);


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            String crypthex="";
            String pack="";
            try {
                //ENCRYPTION
                String seed_key = context.getString(R.string.encription_key);
                String algorithm = context.getString(R.string.initial_iv);
                String cipher_suite = context.getString(R.string.ciphe_suit);

                //NORMAL INIT USING SEEDKEY AS A SECRET
                byte[] raw = seed_key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                Cipher cipher = Cipher.getInstance(cipher_suite);


                //Create a random IV
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom randomSecureRandom = new SecureRandom();
                randomSecureRandom.nextBytes(iv);
                IvParameterSpec ivParams = new IvParameterSpec(iv);

                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(payloadSeed).getBytes());

                crypthex = AppUtils.toHex(ivParams.getIV())+AppUtils.toHex(encrypted);
            } catch (Exception e) {
            }

            // The pairs are added in the same order as in requestJsonApache, and
            // UrlEncodedFormEntity keeps that order in the posted body.
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.input_name), echo(context,crypthex)));

            nameValuePairs.add(new BasicNameValuePair("bundle", echo(context,packageName)));
            nameValuePairs.add(new BasicNameValuePair("myVer", echo(context,appVersion)));
            nameValuePairs.add(new BasicNameValuePair("email", echo(context,email)));
            nameValuePairs.add(new BasicNameValuePair("language", echo(context,language)));
            nameValuePairs.add(new BasicNameValuePair("country", echo(context,country)));
            nameValuePairs.add(new BasicNameValuePair("win", echo(context,win)));

            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.exv1), echo(context,extraValueOne)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.exv2), echo(context,extraValueTwo)));

            nameValuePairs.add(new BasicNameValuePair("S6", s6Value));

            nameValuePairs.add(new BasicNameValuePair("allPoints", echo(context,allPoints)));

            nameValuePairs.add(new BasicNameValuePair("ads", echo(context,ads)));
            nameValuePairs.add(new BasicNameValuePair("videoads", echo(context,videoAds)));

            nameValuePairs.add(new BasicNameValuePair("userStateId", echo(context,userStateId)));
            nameValuePairs.add(new BasicNameValuePair("userId", echo(context,userId)));
            nameValuePairs.add(new BasicNameValuePair("coins", echo(context,coins)));
            nameValuePairs.add(new BasicNameValuePair("usd", echo(context,usd)));
            nameValuePairs.add(new BasicNameValuePair("usdPrice", echo(context,usdPrice)));
            nameValuePairs.add(new BasicNameValuePair("withdrawalNumber", echo(context,withdrawalNumber)));

            nameValuePairs.add(new BasicNameValuePair("idioma", echo(context,idioma)));
            nameValuePairs.add(new BasicNameValuePair("referalCode", echo(context,referalCode)));
            nameValuePairs.add(new BasicNameValuePair("referalUserId", echo(context,referalUserId)));
            nameValuePairs.add(new BasicNameValuePair("phoneName", echo(context,phoneName)));

            nameValuePairs.add(new BasicNameValuePair("mac", echo(context,mac)));

            nameValuePairs.add(new BasicNameValuePair("promotionalCode", echo(context,promotionalCode)));

            nameValuePairs.add(new BasicNameValuePair("da", adId));



            nameValuePairs.add(new BasicNameValuePair("advertiser", echo(context,advertiser)));
            nameValuePairs.add(new BasicNameValuePair("selectedCoin", echo(context,selectedCoin)));

            nameValuePairs.add(new BasicNameValuePair("pseudoId", echo(context,AppConfig.pseudoId)));
            nameValuePairs.add(new BasicNameValuePair("gameId", echo(context,gameId)));

            // INDICATES THAT WILL USE SUM VALIDATION

            int check=0;
            // The same twelve-value length checksum as the JSON path. Changing which fields are
            // summed, or how they are trimmed, changes the number sent as SM.
            check=userId.trim().length()+
                    email.trim().length()+
                    extraValueOne.trim().length()+
                    extraValueTwo.trim().length()+
                    ads.trim().length()+
                    videoAds.trim().length()+
                    advertiser.trim().length()+
                    appVersion.trim().length()+
                    mac.trim().length()+
                    crypthex.trim().length()+
                    packageName.trim().length()+
                    adId.trim().length()
            ;


            pack=check+"";
            String seed_key="";
            String algorithm="";
            String cipher_suite="";

            try {
                //ENCRYPTION FOR SM
                seed_key = context.getString(R.string.encription_key);
                algorithm = context.getString(R.string.initial_iv);
                cipher_suite = context.getString(R.string.ciphe_suit);

                //NORMAL INIT USING SEEDKEY AS A SECRET
                byte[] raw = seed_key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                Cipher cipher = Cipher.getInstance(cipher_suite);


                //Create a random IV
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom randomSecureRandom = new SecureRandom();
                randomSecureRandom.nextBytes(iv);
                IvParameterSpec ivParams = new IvParameterSpec(iv);

                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                // If encryption throws, pack stays the plain decimal sum and is posted that way.
                byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(pack).getBytes());

                pack =  AppUtils.toHex(ivParams.getIV())+AppUtils.toHex(encrypted);
            } catch (Exception e) {
            }
            nameValuePairs.add(new BasicNameValuePair("SM", pack));






            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);

                HttpEntity entity = response.getEntity();
                responseStream = entity.getContent();

        } catch (ClientProtocolException e) {
            Log.e("NETCLIENT", "E3" + e.toString() + " --- " + e.getMessage());
        } catch (IOException e) {
            Log.e("NETCLIENT", "E4" + e.toString() + " --- " + url);
        }

        StringBuilder sb = new StringBuilder();
        try {
            // The buffer is declared outside the try, so a read error partway through still leaves
            // the lines read so far for the checks below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);


            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                responseStream.close();

            } catch (IOException e) {

            }
        } catch (UnsupportedEncodingException e) {

        }
        // Trimmed so the newline appended after the last line, and any whitespace at the ends of
        // the body, do not count toward the length compared below.
        String response = sb.toString().trim();


        String result = "";


        try {
            //DECRYPTION
            String res = response.split("#2##2")[0];
            String pack = response.split("#2##2")[1];
            String seed_key = context.getString(R.string.encription_key);
            String algorithm = context.getString(R.string.initial_iv);
            String cipher_suite = context.getString(R.string.ciphe_suit);
            byte[] raw = seed_key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
            Cipher cipher = Cipher.getInstance(cipher_suite);
            byte[] iv = CodecUtils.decodeHex(pack.substring(0, cipher.getBlockSize() * 2));
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
            byte[] decrypted = cipher.doFinal(
                    CodecUtils.decodeHex(pack.substring(
                            cipher.getBlockSize() * 2)
                    ));


            // Example: the body "hello" has length 5, so the plaintext must trim to "5". "05" also
            // passes, because parseInt reads it as 5.
            if (Integer.parseInt(new String(decrypted).trim()) == res.length()) {
                result = res;
            } else

            {
                result = "";
            }

        } catch (Exception e) {
            // Any index, hex, cipher or number-format failure produces an empty string, not an
            // exception.
            result = "";
        }


        return result;
    }


    /**
     * Volley string request. It sends the same fields and applies the same reply check as
     * requestStringApache, but it posts through the shared queue while the caller polls for the
     * answer.
     */
    public String requestStringVolley(String url, Context context) {
        responseReady=false;
        payloadSeed = context.getString(R.string.seed_filter);

        try {
            if (AppConfig.useHttps.equals("true"))
                url = url.replace("http://", "https://");
        } catch (Exception e) {
        }

        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }


        try {
            RequestQueue mRequestQueue = requestQueue(context);
            // The listeners only store the raw reply. All verification runs on the calling thread
            // after the wait.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String ldata) {
                    response=ldata;
                    responseReady=true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error stores its message, which may be null. A null message, or one
                    // without the marker, fails the trim or the split below and ends as an empty
                    // string.
                    response=error.getMessage();
                    responseReady=true;
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    String crypthex="";
                    String pack="";
                    try {
                        //ENCRYPTION
                        String seed_key = context.getString(R.string.encription_key);
                        String algorithm = context.getString(R.string.initial_iv);
                        String cipher_suite = context.getString(R.string.ciphe_suit);

                        //NORMAL INIT USING SEEDKEY AS A SECRET
                        byte[] raw = seed_key.getBytes();
                        SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                        Cipher cipher = Cipher.getInstance(cipher_suite);


                        //Create a random IV
                        byte[] iv = new byte[cipher.getBlockSize()];
                        SecureRandom randomSecureRandom = new SecureRandom();
                        randomSecureRandom.nextBytes(iv);
                        IvParameterSpec ivParams = new IvParameterSpec(iv);

                        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                        byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(payloadSeed).getBytes());

                        crypthex = AppUtils.toHex(ivParams.getIV())+AppUtils.toHex(encrypted);
                    } catch (Exception e) {
                    }

                    // INDICATES THAT WILL USE SUM VALIDATION
                    int check=0;
                    // The same twelve lengths as the Apache paths. The token computed just above
                    // is part of the sum, so both values come from this one call.
                    check=userId.trim().length()+
                            email.trim().length()+
                            extraValueOne.trim().length()+
                            extraValueTwo.trim().length()+
                            ads.trim().length()+
                            videoAds.trim().length()+
                            advertiser.trim().length()+
                            appVersion.trim().length()+
                            mac.trim().length()+
                            crypthex.trim().length()+
                            packageName.trim().length()+
                            adId.trim().length()
                    ;

                    pack=check+"";
                    String seed_key="";
                    String algorithm="";
                    String cipher_suite="";
                    try {
                        //ENCRYPTION FOR SM
                        seed_key = context.getString(R.string.encription_key);
                        algorithm = context.getString(R.string.initial_iv);
                        cipher_suite = context.getString(R.string.ciphe_suit);

                        //NORMAL INIT USING SEEDKEY AS A SECRET
                        byte[] raw = seed_key.getBytes();
                        SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                        Cipher cipher = Cipher.getInstance(cipher_suite);


                        //Create a random IV
                        byte[] iv = new byte[cipher.getBlockSize()];
                        SecureRandom randomSecureRandom = new SecureRandom();
                        randomSecureRandom.nextBytes(iv);
                        IvParameterSpec ivParams = new IvParameterSpec(iv);

                        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                        byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(pack).getBytes());

                        pack =  AppUtils.toHex(ivParams.getIV())+AppUtils.toHex(encrypted);
                    } catch (Exception e) {
                    }

                    Map<String, String> params = new HashMap<String, String>();


                        params.put(context.getString(R.string.input_name), crypthex);

                        params.put("bundle", echo(context,packageName));
                        params.put("myVer", echo(context,appVersion));
                        params.put("email", echo(context,email));
                        params.put("language", echo(context,language));
                        params.put("country", echo(context,country));
                        params.put("win", echo(context,win));


                        params.put(context.getString(R.string.exv1), echo(context,extraValueOne));
                        params.put(context.getString(R.string.exv2), echo(context,extraValueTwo));

                        params.put("S6", s6Value);

                        params.put("allPoints", echo(context,allPoints));
                        params.put("ads", echo(context,ads));
                        params.put("videoads", echo(context,videoAds));
                        params.put("userStateId", echo(context,userStateId));
                        params.put("userId", echo(context,userId));
                        params.put("coins", echo(context,coins));
                        params.put("usd", echo(context,usd));
                        params.put("usdPrice", echo(context,usdPrice));
                        params.put("withdrawalNumber", echo(context,withdrawalNumber));



                        params.put("idioma", echo(context,idioma));
                        params.put("referalCode", echo(context,referalCode));
                        params.put("referalUserId", echo(context,referalUserId));
                        params.put("phoneName", echo(context,phoneName));


                        params.put("mac", echo(context,mac));


                        params.put("promotionalCode", echo(context,promotionalCode));



                        params.put("advertiser", echo(context,advertiser));
                        params.put("selectedCoin", echo(context,selectedCoin));




                        params.put("pseudoId", echo(context,AppConfig.pseudoId));

                        params.put("gameId", echo(context,gameId));

                        // SM carries the encrypted checksum, or the plain decimal sum if
                        // encryption threw.
                        params.put("SM", pack);

                        params.put("da", adId);



                    return params;
                }
            };
            // The same 30-second, single-attempt policy as the image request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
            Log.e("NETCLIENT", "E5" + e.toString() + " --- " + e.getMessage());
            responseReady=true;
        }



        // Blocks until a listener or the catch above sets responseReady. response is written
        // before the volatile flag, so this thread sees the stored reply.
        while (!responseReady) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }




        String result = "";

        try {
            //DECRYPTION
            String text = response.trim();
            String res = text.split("#2##2")[0];
            String pack = text.split("#2##2")[1];
            String seed_key = context.getString(R.string.encription_key);
            String algorithm = context.getString(R.string.initial_iv);
            String cipher_suite = context.getString(R.string.ciphe_suit);
            byte[] raw = seed_key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
            Cipher cipher = Cipher.getInstance(cipher_suite);
            byte[] iv = CodecUtils.decodeHex(pack.substring(0, cipher.getBlockSize() * 2));
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
            byte[] decrypted = cipher.doFinal(
                    CodecUtils.decodeHex(pack.substring(
                            cipher.getBlockSize() * 2)
                    ));


            // The body is accepted only when the trimmed plaintext parses to its exact length; any
            // other number gives an empty string.
            if (Integer.parseInt(new String(decrypted).trim()) == res.length()) {
                result = res;
            } else

            {
                result = "";
            }

        } catch (Exception e) {
            result = "";
        }



        return result;
    }

    //<<<<< RequestJson calling >>>>>>>>

    public JSONObject requestJsonVolley(String url, Context context) {
        // Volley JSON request. It posts the same fields as requestStringVolley, waits the same
        // way, then verifies the reply and parses it into the result field.
        responseReady=false;
        payloadSeed = context.getString(R.string.seed_filter);

        try {
            if (AppConfig.useHttps.equals("true"))
                url = url.replace("http://", "https://");
        } catch (Exception e) {
        }

        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }


        try {
            RequestQueue mRequestQueue = requestQueue(context);
            // The listeners run on the delivery executor, not on this thread, and only store the
            // reply and raise the flag.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String ldata) {
                    response=ldata;
                    responseReady=true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    response=error.getMessage();
                    responseReady=true;
                }
            }) {
                // Runs when Volley builds the body on its network thread. It repeats the token,
                // checksum and field mapping of requestStringVolley, so the two must change
                // together to keep both JSON and string replies consistent.
                @Override
                protected Map<String, String> getParams() {

                    String crypthex="";
                    String pack="";
                    try {
                        //ENCRYPTION
                        String seed_key = context.getString(R.string.encription_key);
                        String algorithm = context.getString(R.string.initial_iv);
                        String cipher_suite = context.getString(R.string.ciphe_suit);

                        //NORMAL INIT USING SEEDKEY AS A SECRET
                        byte[] raw = seed_key.getBytes();
                        SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                        Cipher cipher = Cipher.getInstance(cipher_suite);


                        //Create a random IV
                        byte[] iv = new byte[cipher.getBlockSize()];
                        SecureRandom randomSecureRandom = new SecureRandom();
                        randomSecureRandom.nextBytes(iv);
                        IvParameterSpec ivParams = new IvParameterSpec(iv);

                        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                        byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(payloadSeed).getBytes());

                        crypthex = AppUtils.toHex(ivParams.getIV())+AppUtils.toHex(encrypted);
                    } catch (Exception e) {
                    }

                    // INDICATES THAT WILL USE SUM VALIDATION
                    int check=0;
                    // The same twelve-value length sum, with this call's token included.
                    check=userId.trim().length()+
                            email.trim().length()+
                            extraValueOne.trim().length()+
                            extraValueTwo.trim().length()+
                            ads.trim().length()+
                            videoAds.trim().length()+
                            advertiser.trim().length()+
                            appVersion.trim().length()+
                            mac.trim().length()+
                            crypthex.trim().length()+
                            packageName.trim().length()+
                            adId.trim().length()
                    ;

                    pack=check+"";
                    String seed_key="";
                    String algorithm="";
                    String cipher_suite="";
                    try {
                        //ENCRYPTION FOR SM
                        seed_key = context.getString(R.string.encription_key);
                        algorithm = context.getString(R.string.initial_iv);
                        cipher_suite = context.getString(R.string.ciphe_suit);

                        //NORMAL INIT USING SEEDKEY AS A SECRET
                        byte[] raw = seed_key.getBytes();
                        SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                        Cipher cipher = Cipher.getInstance(cipher_suite);


                        //Create a random IV
                        byte[] iv = new byte[cipher.getBlockSize()];
                        SecureRandom randomSecureRandom = new SecureRandom();
                        randomSecureRandom.nextBytes(iv);
                        IvParameterSpec ivParams = new IvParameterSpec(iv);

                        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                        byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(pack).getBytes());

                        pack =  AppUtils.toHex(ivParams.getIV())+AppUtils.toHex(encrypted);
                    } catch (Exception e) {
                    }

                    Map<String, String> params = new HashMap<String, String>();


                    // The token field name comes from a string resource, as on the Apache paths.
                    // With a HashMap, the order of fields in the body is not fixed.
                    params.put(context.getString(R.string.input_name), crypthex);

                    params.put("bundle", echo(context,packageName));
                    params.put("myVer", echo(context,appVersion));
                    params.put("email", echo(context,email));
                    params.put("language", echo(context,language));
                    params.put("country", echo(context,country));
                    params.put("win", echo(context,win));


                    params.put(context.getString(R.string.exv1), echo(context,extraValueOne));
                    params.put(context.getString(R.string.exv2), echo(context,extraValueTwo));

                    params.put("S6", s6Value);

                    params.put("allPoints", echo(context,allPoints));
                    params.put("ads", echo(context,ads));
                    params.put("videoads", echo(context,videoAds));
                    params.put("userStateId", echo(context,userStateId));
                    params.put("userId", echo(context,userId));
                    params.put("coins", echo(context,coins));
                    params.put("usd", echo(context,usd));
                    params.put("usdPrice", echo(context,usdPrice));
                    params.put("withdrawalNumber", echo(context,withdrawalNumber));



                    params.put("idioma", echo(context,idioma));
                    params.put("referalCode", echo(context,referalCode));
                    params.put("referalUserId", echo(context,referalUserId));
                    params.put("phoneName", echo(context,phoneName));


                    params.put("mac", echo(context,mac));


                    params.put("promotionalCode", echo(context,promotionalCode));



                    params.put("advertiser", echo(context,advertiser));
                    params.put("selectedCoin", echo(context,selectedCoin));



                    params.put("pseudoId", echo(context,AppConfig.pseudoId));

                    params.put("gameId", echo(context,gameId));

                    params.put("SM", pack);

                    params.put("da", adId);


                    return params;
                }
            };



            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mRequestQueue.add(stringRequest);

        } catch (Exception e) {
            Log.e("NETCLIENT", "E5" + e.toString() + " --- " + e.getMessage());
            responseReady=true;
        }



        // Polls every 200 ms until a listener or the catch above sets the flag.
        while (!responseReady) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }



        try {
            // Cleared before the split. A reply without the marker throws on index 1 and jumps to
            // the outer catch, leaving responseText empty and result untouched.
            responseText = "";

            String res = response.trim();

            String decoded = "";

            String res2 = res.split("#2##2")[0];
            String pack = res.split("#2##2")[1];

            try {
                //DECRYPTION
                String seed_key = context.getString(R.string.encription_key);
                String algorithm = context.getString(R.string.initial_iv);
                String cipher_suite = context.getString(R.string.ciphe_suit);
                byte[] raw = seed_key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
                Cipher cipher = Cipher.getInstance(cipher_suite);
                byte[] iv = CodecUtils.decodeHex(pack.substring(0, cipher.getBlockSize() * 2));
                IvParameterSpec ivParams = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
                byte[] decrypted = cipher.doFinal(
                        CodecUtils.decodeHex(pack.substring(
                                cipher.getBlockSize() * 2)
                        ));


                // Example: a body of {"ok":true} is 11 chars, so the plaintext must trim to 11;
                // anything else empties the decoded text.
                if (Integer.parseInt(new String(decrypted).trim()) == res2.length()) {
                    decoded = res2;
                } else

                {
                    decoded = "";
                }

            } catch (Exception e) {
                decoded = "";
            }

            responseText = decoded;


            try {
                // An empty decoded text fails to parse, and the result from an earlier call stays
                // in place.
                result = new JSONObject(responseText);
            } catch (JSONException e) {
            }
        } catch (Exception e) {
            // Reached when response is null or lacks the marker. It only prints, so the method
            // still returns the result field.
            try {
                System.out.println("e11: " + e);
            } catch (Exception e2) {
                System.out.println("e11: " + e2);
            }
        }

        // Returns a new object after a verified, parseable reply; otherwise it returns whatever
        // the instance held before.
        return result;
    }

    /**
     * Each setter stores its value for every later request on this instance, with no validation.
     * Values given to setAds, setEmail, setMac, setUserId, setVideoAds and setAdId are trimmed for
     * the checksum, so these must not be null.
     */
    public void setAds(String ads) {
        this.ads = ads;
    }

    public void setAllPoints(String allPoints) {
        this.allPoints = allPoints;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    /**
     * adId is posted under the name "da" and also counted in the checksum.
     */
    public void setAdId(String valor) {
        this.adId = valor;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * gameId is posted as "gameId" only and is not part of the checksum.
     */
    public void setGameId(String valor) {
        this.gameId = valor;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * mac is both posted and counted in the checksum, so changing it changes SM.
     */
    public void setMac(String valor) {
        this.mac = valor;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    /**
     * The promotional code is posted as is and is not summed.
     */
    public void setPromotionalCode(String valor) {
        this.promotionalCode = valor;
    }

    public void setReferalCode(String referalCode) {
        this.referalCode = referalCode;
    }

    public void setReferalUserId(String referalUserId) {
        this.referalUserId = referalUserId;
    }

    /**
     * selectedCoin is posted only; it does not enter the checksum.
     */
    public void setSelectedCoin(String selectedCoin) {
        this.selectedCoin = selectedCoin;
    }

    /**
     * userId is the first value in the checksum sum as well as a posted field.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoAds(String videoAds) {
        this.videoAds = videoAds;
    }

    public void setWin(String win) {
        this.win = win;
    }

    /**
     * The withdrawal number is posted only and is not summed.
     */
    public void setWithdrawalNumber(String withdrawalNumber) {
        this.withdrawalNumber = withdrawalNumber;
    }
}
