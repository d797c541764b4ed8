/*
 * Builds the Retrofit service objects and caches the main one. Each call to create gives a new
 * OkHttp client whose two application interceptors run in the order added, plus a Gson converter
 * and a main-thread callback executor. getClient here and in ApiClient1 and ApiClient2 each call
 * create once and keep the result in their own static field. All three therefore share one
 * configuration but not one client.
 */
package com.dallalin.app.network.api;

import android.os.Handler;
import android.os.Looper;

import com.dallalin.app.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The main API (BuildConfig.BASE_URL). It also builds the clients of ApiClient1 and ApiClient2,
 * which differ only in their base URL.
 */
public class ApiClient {

    /**
     * Java system property naming a server, e.g. "http://127.0.0.1:8080". When it is set, every
     * request of the three clients, including the absolute @Url ones, goes to that scheme, host
     * and port with its own path and query kept. It is read on each request, so it may be set or
     * cleared after a client was built. Unset or empty, the BuildConfig URLs are used.
     */
    public static final String SERVER_PROPERTY = "dallalin.server";

    private static ApiInterface apiInterface;

    /**
     * Synchronized on the class, so threads asking at the same time all get the one instance built
     * by whichever enters first; the base URL is fixed from then on.
     */
    public static synchronized ApiInterface getClient() {
        if (apiInterface == null) {
            apiInterface = create(BuildConfig.BASE_URL);
        }
        return apiInterface;
    }

    /**
     * Builds an ApiInterface on baseUrl: lenient Gson, connect and read waits of three minutes,
     * the dallalin.server redirect, and request logging with the Authorization header redacted.
     */
    static ApiInterface create(String baseUrl) {
        // Each create builds its own OkHttpClient and with it its own connection pool; the write
        // timeout stays at OkHttp's default, so only connecting and reading get three minutes.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                // First, so the log below shows the address the request really goes to.
                .addInterceptor(ApiClient::redirectToServer)
                .addInterceptor(loggingInterceptor())
                .build();

        // Lenient parsing accepts malformed JSON, and disabling HTML escaping keeps characters
        // like < and = literal in request bodies.
        Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();

        // Retrofit rejects a base URL whose path does not end in "/", and appends each relative
        // method path to that path.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Callbacks run on the main thread, as Retrofit does on Android by default; stated here so
                // they do so on any VM the app runs on.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(ApiInterface.class);
    }

    /**
     * Sends the request to the server named by the dallalin.server property, if any, keeping its
     * path and query.
     */
    private static Response redirectToServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty(SERVER_PROPERTY);
        // A blank or whitespace-only value counts as unset, and the request goes out unchanged.
        if (server == null || server.trim().isEmpty()) {
            return chain.proceed(request);
        }
        HttpUrl target = HttpUrl.parse(server.trim());
        // HttpUrl.parse gives null for anything but a well-formed http or https URL; the
        // IOException then fails the call like a network error, reaching the callback's failure
        // path.
        if (target == null) {
            throw new IOException(SERVER_PROPERTY + " is not an http(s) URL: " + server);
        }
        // Only scheme, host and port are taken, so any path in the property is ignored. With a
        // property of scheme http and port 8080, a request for /api/x?id=3 goes to the property's
        // host on port 8080, still as /api/x?id=3. A property without a port gets 80 or 443 from
        // HttpUrl, by its scheme.
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    /**
     * Logs requests and responses, with their bodies in debug builds only, except multipart uploads, whose headers only
     * are logged: logging a body writes it out once more, which would read the uploaded file twice
     * and report its progress twice.
     */
    private static Interceptor loggingInterceptor() {
        final HttpLoggingInterceptor bodyLogger = new HttpLoggingInterceptor()
                .setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.HEADERS);
        bodyLogger.redactHeader("Authorization");
        final HttpLoggingInterceptor headersLogger = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.HEADERS);
        headersLogger.redactHeader("Authorization");
        // The logger is picked per request from its body type, so every multipart form, with or
        // without a file part, is logged without its body, even in debug builds.
        return chain -> chain.request().body() instanceof MultipartBody
                ? headersLogger.intercept(chain)
                : bodyLogger.intercept(chain);
    }
}
