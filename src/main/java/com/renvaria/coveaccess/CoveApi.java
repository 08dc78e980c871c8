package com.renvaria.coveaccess;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvaria.android.timex.R;
import com.renvaria.coveaccess.constants.CoveApiConstants;
import com.renvaria.coveaccess.prefs.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry to the Cove server. initCoveApi (once, from the Application) reads the base URL setting
 * and the app's API metadata and builds the Retrofit service.
 * Base URL, first found: system property "cove.api.base_url", the PreferenceManager base URL
 * setting, the string resource cove_api_base_url.
 * Answers reach the main thread, as they do on a phone. A 401 answer means the session expired:
 * the app's launcher (the splash) opens with IS_FROM_SESSION_EXPIRY on a cleared task.
 */
public class CoveApi {
    public static final String BASE_URL_PROPERTY = "cove.api.base_url";
    public static final String EXTRA_IS_FROM_SESSION_EXPIRY = "IS_FROM_SESSION_EXPIRY";
    static final String HEADER_API_KEY = "x-api-key";
    static final String HEADER_CLIENT_ID = "client-id";
    static final String HEADER_TAG_ID = "tag-id";
    static final String HEADER_APP_NAME = "app-name";
    static final String HEADER_SESSION_ID = "session-id";
    static final String HEADER_USER_DEVICE_ID = "user-device-id";

    private static CoveApi instance;

    private final CoveApiService service;
    private final Map<String, String> metadataHeaders = new HashMap<>();
    private final boolean egApp;

    private CoveApi(Context context) {
        PreferenceManager.initPreferenceMgr(context);
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            url = PreferenceManager.getInstance().getBaseUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.cove_api_base_url);
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }

        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (metaData == null) {
            metaData = new Bundle();
        }
        metadataHeaders.put(HEADER_API_KEY, metaData.getString(CoveApiConstants.COVE_API_METADATA_KEY, CoveApiConstants.COVE_API_KEY_DEFAULT_VALUE));
        metadataHeaders.put(HEADER_CLIENT_ID, metaData.getString(CoveApiConstants.COVE_API_METADATA_CLIENT_ID, CoveApiConstants.COVE_CLIENT_ID_DEFAULT_VALUE));
        metadataHeaders.put(HEADER_TAG_ID, metaData.getString(CoveApiConstants.COVE_API_METADATA_TAG_ID, CoveApiConstants.COVE_TAG_ID_DEFAULT_VALUE));
        String appName = metaData.getString(CoveApiConstants.COVE_API_METADATA_APP_NAME, CoveApiConstants.COVE_APP_NAME_DEFAULT_VALUE);
        metadataHeaders.put(HEADER_APP_NAME, appName);
        // The eg app is the one whose metadata names it "eg"; it posts to the eg endpoints.
        egApp = "eg".equalsIgnoreCase(appName);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request());
                    if (response.code() == 401) {
                        openSplashOnSessionExpiry(context);
                    }
                    return response;
                })
                .build();
        Handler mainThread = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CoveApiService.class);
    }

    private static void openSplashOnSessionExpiry(Context context) {
        Intent splash = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (splash != null) {
            splash.putExtra(EXTRA_IS_FROM_SESSION_EXPIRY, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            new Handler(Looper.getMainLooper()).post(() -> context.startActivity(splash));
        }
    }

    /** Builds (or rebuilds, after the base URL setting changed) the service. */
    public static synchronized void initCoveApi(Context context) {
        instance = new CoveApi(context.getApplicationContext());
    }

    public static CoveApi getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CoveApi.initCoveApi was not called");
        }
        return instance;
    }

    public static CoveApiService getService() {
        return getInstance().service;
    }

    public boolean isEgApp() {
        return egApp;
    }

    /** The app's metadata headers plus the session and user device ids once they are known. */
    public static Map<String, String> getCustomHeaders() {
        Map<String, String> headers = new HashMap<>(getInstance().metadataHeaders);
        PreferenceManager prefs = PreferenceManager.getInstance();
        if (!TextUtils.isEmpty(prefs.getSessionId())) {
            headers.put(HEADER_SESSION_ID, prefs.getSessionId());
        }
        if (!TextUtils.isEmpty(prefs.getUserDeviceID())) {
            headers.put(HEADER_USER_DEVICE_ID, prefs.getUserDeviceID());
        }
        return headers;
    }
}
