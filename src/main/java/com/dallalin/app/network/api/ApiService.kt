/*
 * Declares the two Retrofit endpoints the app calls: a POST carrying a JSON body and a GET. Each
 * takes the authorization header value and a caller-chosen relative path. Each returns an RxJava
 * Observable of the raw response body, so the caller does the parsing.
 */
package com.dallalin.app.network.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Tag

interface ApiService {
    /**
     * With encoded = true the path goes in as given, so slashes in it are kept rather than
     * percent-encoded.
     */
    @POST("{s}")
    @Headers("Content-Type: application/json")
    fun performServerPostRequest(
        @Header("authorization") secure_key: String,
        @Body params: JsonObject,
        @Path("s", encoded = true) path: String
    ): Observable<ResponseBody>


    @GET("{s}")
    @Headers("Content-Type: application/json")
    fun performServerGetRequest(
        @Header("authorization") secure_key: String,
        @Tag params: JsonObject,
        @Path("s", encoded = true) path: String
    ): Observable<ResponseBody>
}
