/*
 * Builds a Retrofit instance rooted at the build's base URL, backed by an OkHttp client with
 * three-minute connect and read timeouts and a logging interceptor. ApiService calls made through
 * it return RxJava Observables, and their JSON is converted with a lenient Gson.
 */
package com.dallalin.app.network.api

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.dallalin.app.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClientFactory {

    fun getRetroFitClient(isLimitedTime: Boolean = true): Retrofit {
        // Full request and response bodies are logged only in debug builds; release builds log
        // nothing.
        val interceptor = HttpLoggingInterceptor()
            .setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        // keep the auth token out of the request log
        interceptor.redactHeader("authorization")

        val client: OkHttpClient
        if (isLimitedTime) {
            client = OkHttpClient()
                .newBuilder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .addInterceptor(interceptor)
                .build()
        } else {
            client = OkHttpClient()
                .newBuilder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .addInterceptor(interceptor)
                .build()
        }


        // Lenient mode accepts slightly malformed JSON, and disabling HTML escaping keeps
        // characters such as < and = literal in serialized bodies.
        val gson = GsonBuilder().setLenient().disableHtmlEscaping().create()

        // Each call builds a new client and Retrofit, so their connection pools are separate;
        // Retrofit requires the base URL to end with a slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.BASE_URL)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()



        return retrofit
    }
}
