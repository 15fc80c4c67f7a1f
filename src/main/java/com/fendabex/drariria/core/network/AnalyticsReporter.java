/*
 * Keeps one process-wide instance and one shared Retrofit service. The instance stores the server
 * settings, session key and advertising id that every request reads. initialize must run first: it
 * reads the manifest meta-data, then on a worker thread fetches the advertising id and opens a
 * session whose key later calls carry. Every request passes through ServerInterceptor, which
 * points it at the current base URL and adds the session key. enqueue and the init listener hand
 * their results back on the main thread.
 */
package com.fendabex.drariria.core.network;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.fendabex.drariria.core.model.SessionInit;
import com.fendabex.drariria.listener.DraririaInitializeListener;
import com.fendabex.drariria.util.Nson;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The SDK's link to the server: the server settings from the host's manifest meta-data, the
 * session (its key authorizes every call), the advertising id, and the client that runs the
 * DraririaService calls.
 */
public class AnalyticsReporter {

    /** Told when the advertising id has been resolved. */
    public interface AdvertisingIdListener {
        void onReady();
    }

    /**
     * Server settings read from the host app. Live means the host app is not debuggable.
     */
    public static class Settings {
        /**
         * Stays true until initialize reads the debuggable flag, and also stays true when the
         * application info can't be read.
         */
        private boolean live = true;

        public boolean isLive() {
            return live;
        }
    }

    /**
     * Guards the lazy creation of both the instance and the api, so concurrent first calls still
     * build each of them once.
     */
    private static final Object lock = new Object();
    private static AnalyticsReporter instance;
    /**
     * Static and shared by all callers; the interceptor reads the instance's current URL and key,
     * so one client serves every session.
     */
    private static DraririaService api;

    /**
     * A cached pool runs each task on an idle thread or a new one, so session opening, id fetching
     * and queued calls may run at the same time.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Settings settings = new Settings();

    /**
     * These three are written by initialize and read by openSession only inside
     * synchronized(this), so a worker thread sees the values initialize stored.
     */
    private Context context;
    private String mediaId;
    private String mediaSecret;

    /**
     * Volatile so that the interceptor and worker threads see a new value written on another
     * thread without taking a lock.
     */
    private volatile String serverUrl;
    private volatile String proxyServerUrl;
    private volatile boolean useCloudFrontProxy;

    /**
     * Null until a session opens; every later successful openSession replaces it.
     */
    private volatile String authorization;
    private volatile boolean childMedia;

    /**
     * loadAdvertisingId replaces this only with a non-null id, and setAdvertisingId can override
     * it from outside.
     */
    private volatile String advertisingId = "";
    private volatile boolean limitAdTracking;
    private volatile String customId;

    public static AnalyticsReporter getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AnalyticsReporter();
            }
            return instance;
        }
    }

    /**
     * The server API. Each call is sent to the current base URL with the current session key.
     * Retrofit needs a base URL up front; ServerInterceptor puts the current one in its place.
     */
    public static DraririaService getApi() {
        synchronized (lock) {
            if (api == null) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(new ServerInterceptor())
                        .build();
                // Retrofit uses the first factory that accepts a type, so strings and primitives
                // go as plain text through the scalars converter and every other model falls
                // through to Nson.
                api = new Retrofit.Builder()
                        .baseUrl("http://localhost/")
                        .client(client)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(new NsonConverterFactory())
                        .build()
                        .create(DraririaService.class);
            }
            return api;
        }
    }

    /**
     * Sends each call to the current server URL, below its path, with the session key as the
     * Authorization header once there is one.
     */
    private static class ServerInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // The base URL is read on every request, so a change made by setUseCloudFrontProxy or
            // a new initialize applies to the next call without rebuilding the client.
            String baseUrl = getInstance().getBaseUrl();
            HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
            if (base == null) {
                // A missing or unparsable URL fails the call before any network use; with enqueue
                // this reaches onFailure.
                throw new IOException("no server url");
            }
            String basePath = base.encodedPath().endsWith("/")
                    ? base.encodedPath().substring(0, base.encodedPath().length() - 1) : base.encodedPath();

            Request request = chain.request();
            // Built from the request's own URL, so its query stays; only the scheme, host, port
            // and path are replaced.
            Request.Builder builder = request.newBuilder()
                    .url(request.url().newBuilder()
                            .scheme(base.scheme())
                            .host(base.host())
                            .port(base.port())
                            .encodedPath(basePath + request.url().encodedPath())
                            .build())
                    .header("Accept", "application/json");
            String authorization = getInstance().getAuthorization();
            // Before the first session there is no key, so session init itself goes out without
            // the header.
            if (authorization != null && !authorization.isEmpty()) {
                builder.header("Authorization", authorization);
            }
            return chain.proceed(builder.build());
        }
    }

    /**
     * Models to and from JSON through Nson. An empty answer gives a null body.
     */
    private static class NsonConverterFactory extends Converter.Factory {
        private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    // Reads the whole body as text; an empty body gives null, so callers must
                    // check body() for null, as openSession does.
                    String text = value.string();
                    return text.isEmpty() ? null : Nson.fromJson(text, type);
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    // Every request body the scalars converter does not take is written as Nson
                    // JSON with this media type.
                    return RequestBody.create(JSON, Nson.toJson(value));
                }
            };
        }
    }

    public static Settings getSettings() {
        // Creates the instance if needed; live reflects the manifest only after initialize has
        // run.
        return getInstance().settings;
    }

    /**
     * Reads the server settings, then off the main thread fetches the advertising id and opens a
     * session with POST /session/init. The listener hears on the main thread whether a session
     * key came back; without a server URL in the meta-data it hears false.
     */
    public void initialize(Activity activity, String mediaId, String mediaSecret, final DraririaInitializeListener listener) {
        // The application context is kept instead of the activity, so the reporter does not hold
        // the activity after it ends.
        final Context appContext = activity.getApplicationContext();
        synchronized (this) {
            this.context = appContext;
            this.mediaId = mediaId;
            this.mediaSecret = mediaSecret;
        }

        try {
            ApplicationInfo applicationInfo = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // Without meta-data both URLs become null, and the check below then ends
            // initialization.
            serverUrl = metaData == null ? null : metaData.getString("drariria_server_url");
            proxyServerUrl = metaData == null ? null : metaData.getString("drariria_proxy_server_url");
            // Live exactly when FLAG_DEBUGGABLE is clear in the app's flags.
            settings.live = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception("can't read the application info", e);
        }

        // An empty URL counts as missing, as a null one does.
        if (serverUrl == null || serverUrl.isEmpty()) {
            Logger.error("no drariria_server_url in the manifest meta-data");
            // Even this failure is posted, so the listener always runs on the main thread after
            // initialize has returned.
            postInitialized(listener, false);
            return;
        }

        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs before openSession because the session request sends the advertising id.
                loadAdvertisingId(appContext);
                postInitialized(listener, openSession());
            }
        });
    }

    private void postInitialized(final DraririaInitializeListener listener, final boolean success) {
        // Posts to the main looper, so the listener runs after the main thread's current work,
        // never inside initialize.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized(success);
            }
        });
    }

    /**
     * Asks the server for a session on the calling thread. On success the session key becomes
     * the authorization and isChildMedia is taken from the answer.
     */
    private boolean openSession() {
        String mediaId;
        String mediaSecret;
        Context context;
        // The values are copied under the lock and used outside it, so the blocking network call
        // does not hold the lock.
        synchronized (this) {
            mediaId = this.mediaId;
            mediaSecret = this.mediaSecret;
            context = this.context;
        }
        if (context == null || mediaId == null || mediaSecret == null) {
            // Happens when initialize has not yet stored its values.
            return false;
        }

        String udid = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        if (udid == null) {
            // A null id would otherwise enter the signed message as the text "null".
            udid = "";
        }
        String time = String.valueOf(System.currentTimeMillis());

        try {
            // The signed message joins the three values with "|". For example, media id "m1", udid
            // "u" and time "123" give "m1|u|123". The server gets the same three values as
            // parameters.
            String signature = sign(mediaSecret, mediaId + "|" + udid + "|" + time);
            // execute() blocks, so this method must run off the main thread, as initialize and
            // requestAuthorization arrange.
            Response<SessionInit> response = getApi().sessionInit(mediaId, udid, advertisingId, time,
                    signature, context.getPackageName()).execute();

            // Success needs a 2xx status, a body, and a non-empty session key; anything else keeps
            // the old authorization.
            if (!response.isSuccessful() || response.body() == null
                    || response.body().getSessionKey() == null || response.body().getSessionKey().isEmpty()) {
                Logger.error("session init refused: " + response.code() + " " + response.errorBody());
                return false;
            }

            SessionInit sessionInit = response.body();
            // The volatile write makes the new key visible to the interceptor on the next request.
            authorization = sessionInit.getSessionKey();
            // The flag is a Boolean that may be null; equals treats null as false.
            childMedia = Boolean.TRUE.equals(sessionInit.isChildMedia());
            Logger.debug("session opened: " + sessionInit);
            return true;
        } catch (Exception e) {
            Logger.exception("session init failed", e);
            return false;
        }
    }

    /**
     * Lowercase hex of HMAC-SHA256 of the message with the media secret as key.
     */
    static String sign(String secret, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two digits, high half first. The & 0xf masks away the sign that the
        // shift spreads, so byte 0xA3 gives 'a' then '3'. A 32-byte digest gives 64 characters.
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Fetches the advertising id and the limit-ad-tracking flag on the calling thread, which must
     * not be the main thread. When they can't be had, the values held stay.
     */
    public void loadAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // A null id keeps the value already held.
            if (info.getId() != null) {
                advertisingId = info.getId();
            }
            // Updated even when the id was null, as long as the call itself did not throw.
            limitAdTracking = info.isLimitAdTrackingEnabled();
        } catch (Exception e) {
            Logger.exception("can't get the advertising id", e);
        }
    }

    /**
     * Runs the call on a worker thread and tells the callback on the main thread: an answer,
     * whatever its status, goes to onResponse; a call that got no answer to onFailure.
     */
    public <T> void enqueue(final Call<T> call, final Callback<T> callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Results are handed back on the main looper, so callbacks may touch the UI.
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    // A non-2xx answer does not throw here and goes to onResponse with its status.
                    final Response<T> response = call.execute();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(call, response);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(call, e);
                        }
                    });
                }
            }
        });
    }

    private String getBaseUrl() {
        // With the proxy on but no proxy URL in the meta-data this is null, and every request then
        // fails in the interceptor.
        return useCloudFrontProxy ? proxyServerUrl : serverUrl;
    }

    public boolean isChildMedia() {
        // False until a session answer marks the media as a child's, and it stays as the last
        // successful session set it.
        return childMedia;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setUseCloudFrontProxy(boolean useCloudFrontProxy) {
        // Read on each request through getBaseUrl, so the switch applies to the next call.
        this.useCloudFrontProxy = useCloudFrontProxy;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    /**
     * The session key, or null before a session has been opened.
     */
    public String getAuthorization() {
        return authorization;
    }

    /**
     * Opens a new session in the background with the media id and secret given to initialize.
     */
    public void requestAuthorization() {
        // The result is not reported. On failure the old key stays, and before initialize has
        // stored the credentials openSession just returns false.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                openSession();
            }
        });
    }
}
