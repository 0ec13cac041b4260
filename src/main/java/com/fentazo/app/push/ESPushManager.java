/*
 * Keeps this device's push registration in step with a push server. A singleton built once by init
 * reads the server URL and signing key from an assets properties file, and start checks that
 * configuration and asks Firebase for a token. Each new token or alias is written to the app's
 * private preferences with a dirty flag, and then ESPushSyncService is started; its loop calls
 * registerDevice and syncAlias until both flags are clear. Requests go through one Volley queue,
 * each signed with a fresh HS256 token. A flag is cleared only when the server answers error_code
 * 0 for the value still stored, and because the flags live in preferences they survive restarts.
 */
package com.fentazo.app.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class ESPushManager {

    /**
     * Set once by init; getInstance returns null until then.
     */
    private static ESPushManager instance = null;

    private Context context = null;
    private RequestQueue requestQueue = null;
    private String serverUrl = null;

    /**
     * Shared secret from pushServerKey, used as the HMAC key for every request's token; it is null
     * if the file or the property is missing, which makes start throw.
     */
    private String serverKey = null;

    private String senderId = null;

    /**
     * Any IOException leaves serverUrl and serverKey null without throwing, so the failure only
     * shows up later in start. The application context is kept so the long-lived singleton holds
     * no activity.
     */
    private ESPushManager(Context context, String properties) {
        this.context = context.getApplicationContext();
        AssetManager assetManager = this.context.getResources().getAssets();
        try (InputStream inputStream = assetManager.open(properties)) {
            Properties prop = new Properties();
            prop.load(inputStream);
            serverUrl = prop.getProperty("pushServerUrl", null);
            serverKey = prop.getProperty("pushServerKey", null);
        } catch (IOException ex) {
            String message = "Could not find " + properties + " in assets folder";
            Log.e(ESPushManager.class.getName(), message + ex);
        }
        // Created even when the properties could not be read.
        requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * Returns true only when Play Services are ready. On a resolvable problem it shows Google's
     * dialog for fixing it; otherwise it finishes the given activity. Both of these cases return
     * false.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 9000).show();
            } else {
                Log.i("ESPush", "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Form-encodes text as UTF-8 for use as a URL path segment, so "a b/c" becomes "a+b%2Fc". If
     * the charset is refused, the text is returned unchanged.
     */
    private String urlEncode(String text) {
        String result;
        try {
            result = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException ueex) {
            Log.e(ESPushManager.class.getName(), "URLEncoding failed", ueex);
            result = text;
        }
        return result;
    }

    /**
     * The context argument is not read, and callers that run before init get null; the sync
     * service checks for that.
     */
    public static ESPushManager getInstance(Context context) throws IllegalStateException {
        return instance;
    }

    /**
     * Signs a JWT whose only claim is the issue time, using HMAC-SHA256 over serverKey, and
     * returns the compact "header.payload.signature" form. A signing failure is rethrown
     * unchecked, so it surfaces from getHeaders while the request is being sent.
     */
    private String createJwt() {
        MACSigner signer = null;
        JWTClaimsSet claims = null;
        JWSObject signedJwt;

        signer = new MACSigner(serverKey);
        claims = new JWTClaimsSet();
        claims.setIssueTime(new Date());
        signedJwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        try {
            signedJwt.sign(signer);
        } catch (JOSEException e) {
            Log.e("ESPush", "Error signing token", e);
            throw new RuntimeException(e);
        }

        return signedJwt.serialize();
    }

    /**
     * The first call fixes the configuration, and later calls return the same instance even when
     * given another configFile.
     */
    public static ESPushManager init(Context context, String configFile) {
        if (instance == null) {
            instance = new ESPushManager(context, configFile);
        }
        return instance;
    }

    private boolean isAliasDirty() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean("eSPushDirtyAlias", false);
    }

    private boolean isRegIdDirty() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean("eSPushDirtyRegId", false);
    }

    /**
     * The token arrives asynchronously on the listener and is handed to updateRegId, which stores
     * it and starts the sync. If the task failed, getResult throws and the exception is dropped,
     * so no token is stored and nothing is synced.
     */
    private void fetchFirebaseToken(){
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if(task != null) {
                    try {
                        String token = task.getResult();
                        updateRegId(token);
                    } catch (Exception ignored) { }
                }
            });
        } catch (Exception ignored){ }
    }


    private void setAliasDirty(boolean isDirty) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putBoolean("eSPushDirtyAlias", isDirty).commit();
    }

    /**
     * A new regId also marks the alias dirty, because alias URLs are built under the device's
     * regId and the alias must be set again for the new one.
     */
    private void setRegIdDirty(boolean isDirty) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is on disk before the caller starts the sync
        // service.
        prefs.edit().putBoolean("eSPushDirtyRegId", isDirty).commit();
        if (isDirty) {
            setAliasDirty(true);
        }
    }

    private void saveAlias(String alias) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putString("eSPushAlias", alias).commit();
    }

    public String getAlias() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString("eSPushAlias", "");
    }

    /**
     * Returns "" both when no regId was stored and when the stored one is empty, and logs that
     * case.
     */
    public String getRegId() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String regId = prefs.getString("eSPushRegId", "");
        if (regId.isEmpty()) {
            Log.i(ESPushManager.class.getName(), "Registration not found.");
            return "";
        }
        return regId;
    }

    /**
     * Checks senderId, pushServerUrl and pushServerKey in that order and throws
     * IllegalStateException at the first one missing, so no token is requested with an incomplete
     * configuration.
     */
    public void start(String senderId) {
        String message;
        this.senderId = senderId;
        if (this.senderId == null) {
            message = "senderID property not found.";
            Log.e(ESPushManager.class.getName(), message);
            throw new IllegalStateException("no senderID");
        }

        if (serverUrl == null) {
            message = "pushServerUrl property not found.";
            Log.e(ESPushManager.class.getName(), message);
            throw new IllegalStateException("no pushServerUrl");
        }

        if (serverKey == null) {
            message = "pushServerKey property not found.";
            Log.e(ESPushManager.class.getName(), message);
            throw new IllegalStateException("no pushServerKey");
        }


        fetchFirebaseToken();
    }

    /**
     * Returns null while there is no regId or while it still awaits registration. Otherwise the
     * future completes with the server's JSON even when error_code is not 0, and fails only on a
     * transport error or a malformed reply. A failed or refused sync leaves the alias flag set, so
     * the caller's loop tries again.
     */
    Future<JSONObject> syncAlias(String alias) {
        // the alias can only be synced once the device itself is registered
        if (this.getRegId().length() == 0 || isRegIdDirty()) return null;

        int method;
        String url;

        // A null or empty alias removes the device's alias with DELETE. Any other value is posted
        // as the last path segment; for example, alias "x y" gives .../alias/x+y/.
        if (alias == null || alias.length() == 0) {
            method = Request.Method.DELETE;
            url = serverUrl + "/android-devices/" + urlEncode(this.getRegId()) + "/alias/";
        } else {
            method = Request.Method.POST;
            url = serverUrl + "/android-devices/" + urlEncode(this.getRegId()) + "/alias/" + urlEncode(alias) + "/";
        }

        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        Request<JSONObject> req = new JsonObjectRequest(method, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int errorCode = response.getInt("error_code");
                            String message = response.getString("message");
                            if (errorCode == 0) {
                                //only clean dirty bit, if no other alias was set in the meantime.
                                if (getAlias().equals(alias)) {
                                    setAliasDirty(false);
                                }
                                if (alias == null || alias.length() == 0) {
                                    Log.i(ESPushManager.class.getName(), "DE-register alias success!");
                                } else {
                                    Log.i(ESPushManager.class.getName(), "register alias success!");
                                }
                            } else {
                                Log.e(ESPushManager.class.getName(), "register alias failed - errorCode:" + errorCode + ", message:" + message);
                            }
                            future.onResponse(response);
                        } catch (JSONException e) {
                            Log.e(ESPushManager.class.getName(), "register alias failed", e);
                            future.onErrorResponse(new VolleyError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(ESPushManager.class.getName(), "register alias with server failed. " + (error.networkResponse == null ? "" : new String(error.networkResponse.data)), error);
                        future.onErrorResponse(error);
                    }
                }) {
            // Volley asks for the headers when it sends the request, so each attempt carries a
            // token with a fresh issue time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + createJwt());
                return headers;
            }
        };
        // Up to 10 retries, each with a 2500 ms timeout, as for the regId; the sync loop tries again later.
        req.setRetryPolicy(new DefaultRetryPolicy(2500, 10, 1.0f));
        future.setRequest(requestQueue.add(req));
        return future;
    }

    /**
     * Blocks until the server answers, so it must run off the main thread, where Volley delivers
     * responses; the sync service's background task calls it. Success needs error_code 0, and any
     * other code fails the future and leaves the regId flag set for another pass.
     */
    void registerDevice(final String regId) {
        String url = serverUrl + "/android-devices/" + urlEncode(regId) + "/";
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int errorCode = response.getInt("error_code");
                            String message = response.getString("message");
                            if (errorCode == 0) {
                                Log.i(ESPushManager.class.getName(), "register success!");
                                //only clean dirty bit, if no other RegId was set in the meantime.
                                if (getRegId().equals(regId)) {
                                    setRegIdDirty(false);
                                }
                                future.onResponse(response);
                            } else {
                                Log.e(ESPushManager.class.getName(), "register failed - errorCode:" + errorCode + ", message:" + message);
                                future.onErrorResponse(new VolleyError(new Exception(message)));
                            }
                        } catch (JSONException e) {
                            Log.e(ESPushManager.class.getName(), "register failed", e);
                            future.onErrorResponse(new VolleyError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(ESPushManager.class.getName(), "register with server failed. " + (error.networkResponse == null ? "" : new String(error.networkResponse.data)), error);
                        future.onErrorResponse(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + createJwt());
                return headers;
            }
        };
        // With a multiplier of 1.0, Volley doubles the timeout after each retry (2500 ms, then
        // 5000, then 10000 and so on), for at most 10 retries after the first attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(2500, 10, 1.0f));
        future.setRequest(requestQueue.add(req));

        // Once the regId is accepted, a non-empty stored alias is sent at once so the server links
        // it to the new device id. An empty alias is left to the sync loop, which sends it as a
        // DELETE.
        try {
            future.get();                           //wait for RegId successfully transmitted
            String alias = getAlias();
            if (alias != null && alias.length() > 0) {
                // null while a newer regId still waits to be registered: the sync loop sends the alias then
                Future<JSONObject> aliasSync = syncAlias(alias);
                if (aliasSync != null) aliasSync.get();     //wait for Alias successfully transmitted
            }
        } catch (InterruptedException e) {
            Log.i(ESPushManager.class.getName(), "Request interrupted", e);
        } catch (ExecutionException e) {
            Log.i(ESPushManager.class.getName(), "Request exception", e);
        }
    }

    /**
     * True while the stored alias waits for the server to accept it, which includes the time after
     * any regId change.
     */
    public boolean needsAliasSync() {
        return isAliasDirty();
    }

    public boolean needsRegIdSync() {
        return isRegIdDirty();
    }

    /**
     * The value is saved before the dirty flag is set, so a sync of the previous alias that ends in
     * between finds another alias stored and cannot clear the flag for this one. Exceptions,
     * including a refused service start, are ignored.
     */
    public void setAlias(String alias) {
        try {
            saveAlias(alias);
            setAliasDirty(true);
            context.startService(new Intent(context, ESPushSyncService.class));
        } catch (Exception ignored) {

        }
    }

    /**
     * Same order as setAlias. The value is saved first, so a sync that finishes for the old regId
     * cannot clear the flag for the new one.
     */
    public void updateRegId(String regId) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putString("eSPushRegId", regId).commit();
            setRegIdDirty(true);
            context.startService(new Intent(context, ESPushSyncService.class));
        } catch (Exception ignored) { }
    }
}
