/*
 * Declares the server's HTTP endpoints as a Retrofit interface, and every method returns an RxJava
 * 1 Single wrapping a Response envelope. create builds the implementation: a Gson instance with
 * identity field names and a fixed date pattern, then Retrofit over the given OkHttpClient with
 * the configured host as its base URL. A request is sent only when a caller subscribes to the
 * Single. The caller then calls throwIfInvalidOtherwiseReturn on the envelope, which returns the
 * payload or throws when errorCode is nonzero.
 */
package com.fentazo.app.network

import com.fentazo.app.config.ConfigHelper
import com.fentazo.app.network.model.AddKegRequestBody
import com.fentazo.app.network.model.AddShelfRecipeRequestBody
import com.fentazo.app.network.model.Brew
import com.fentazo.app.network.model.BrewSummary
import com.fentazo.app.network.model.BrewTimeSeries
import com.fentazo.app.network.model.Brewer
import com.fentazo.app.network.model.BrewerLog
import com.fentazo.app.network.model.CreateBrewRequestBody
import com.fentazo.app.network.model.DeleteBrewerResponse
import com.fentazo.app.network.model.FirmwareStatus
import com.fentazo.app.network.model.Keg
import com.fentazo.app.network.model.Recipe
import com.fentazo.app.network.model.RegisterBrewerRequestBody
import com.fentazo.app.network.model.RenameBrewerRequestBody
import com.fentazo.app.network.model.ShelfRecipe
import com.fentazo.app.network.model.UpdateKegRequestBody
import com.fentazo.app.network.model.UpdateShelfRecipeRequestBody
import com.fentazo.app.network.model.UserSession

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

import rx.Single

/**
 * Every path is relative with no leading slash, so Retrofit appends it to the base URL; for
 * example, brewId 7 in getBrew yields the base URL plus brew/7.
 */
interface RestAPI {
    @GET("user/session")
    fun getUserSession(): Single<Response<UserSession>>

    @GET("brew")
    fun getBrews(): Single<Response<List<BrewSummary>>>

    @GET("brew/{brewId}")
    fun getBrew(@Path("brewId") brewId: Int): Single<Response<Brew?>>

    @GET("brew/{brewId}/timeseries")
    fun getTimeSeries(@Path("brewId") brewId: Int): Single<Response<BrewTimeSeries?>>

    /**
     * The payload is read into HistoryLogs, so the server must send an object holding a logs array
     * rather than a bare list.
     */
    @GET("brew/{brewId}/history")
    fun getBrewHistory(@Path("brewId") brewId: Int): Single<Response<HistoryLogs>>

    @PUT("brew/{brewId}/name")
    fun updateBrewName(@Path("brewId") brewId: Int, @Body requestBody: UpdateBrewNameRequestBody?): Single<Response<Boolean?>>

    @PUT("brew/{brewId}/note")
    fun updateBrewNote(@Path("brewId") brewId: Int, @Body requestBody: UpdateBrewNoteRequestBody?): Single<Response<Boolean?>>

    @PUT("brew/{brewId}/profile")
    fun updateBrewProfile(@Path("brewId") brewId: Int, @Body requestBody: UpdateBrewProfileRequestBody?): Single<Response<Boolean?>>

    @PUT("brew/{brewId}/initial")
    fun updateBrewInitial(@Path("brewId") brewId: Int, @Body requestBody: UpdateBrewInitialRequestBody?): Single<Response<String>>

    @PUT("brew/{brewId}/recipe")
    fun updateBrewRecipe(@Path("brewId") brewId: Int, @Body requestBody: UpdateBrewRecipeRequestBody?): Single<Response<Brew?>>

    /**
     * Switches mode with no request body: only the brewId path segment selects the brew, and
     * updateBrewToStorageMode works the same way.
     */
    @PUT("brew/{brewId}/keg")
    fun updateBrewToKegMode(@Path("brewId") brewId: Int): Single<Response<Boolean?>>

    @PUT("brew/{brewId}/store")
    fun updateBrewToStorageMode(@Path("brewId") brewId: Int): Single<Response<Boolean?>>

    @GET("brewer")
    fun getBrewers(): Single<Response<List<Brewer>?>>

    @GET("brewer/{brewerId}")
    fun getBrewer(@Path("brewerId") brewerId: Int): Single<Response<Brewer>>

    @GET("brewer/{brewerId}/brew")
    fun getCurrentBrewForBrewer(@Path("brewerId") brewerId: Int): Single<Response<Brew?>>

    @PUT("brewer/{brewerId}/name")
    fun updateBrewerName(@Path("brewerId") brewerId: Int, @Body requestBody: RenameBrewerRequestBody?): Single<Response<Boolean?>>

    @GET("brewer/{brewerId}/firmware")
    fun getBrewerFirmware(@Path("brewerId") brewerId: Int): Single<Response<FirmwareStatus>>

    @POST("brewer/{brewerId}/firmware")
    fun updateBrewerFirmware(@Path("brewerId") brewerId: Int): Single<Response<Boolean?>>

    @POST("brewer/{brewerId}/brew")
    fun createBrew(@Path("brewerId") brewerId: Int, @Body requestBody: CreateBrewRequestBody?): Single<Response<Boolean?>>

    @DELETE("brewer/{brewerId}")
    fun deleteBrewer(@Path("brewerId") brewerId: Int): Single<Response<DeleteBrewerResponse?>>

    @POST("brewer")
    fun registerBrewer(@Body requestBody: RegisterBrewerRequestBody?): Single<Response<Boolean>>

    /**
     * The payload is typed Any?, so Gson yields untyped values: maps for objects, lists for
     * arrays, and doubles for every number.
     */
    @GET("droid/{serialNumber}")
    fun getDroidConnectionStatus(@Path("serialNumber") serialNumber: String): Single<Response<Any?>>

    @GET("recipe")
    fun getRecipes(): Single<Response<List<Recipe>?>>

    @GET("keg")
    fun getKegs(): Single<Response<List<Keg>?>>

    @POST("keg")
    fun addKeg(@Body requestBody: AddKegRequestBody?): Single<Response<Keg?>>

    @PUT("keg/{kegId}")
    fun updateKeg(@Path("kegId") kegId: Int, @Body requestBody: UpdateKegRequestBody?): Single<Response<Boolean?>>

    @DELETE("keg/{kegId}")
    fun deleteKeg(@Path("kegId") kegId: Int): Single<Response<Boolean?>>

    @GET("favourite/recipe/{storeId}")
    fun checkIfFavourite(@Path("storeId") storeId: Int): Single<Response<Boolean?>>

    @GET("favourite")
    fun getFavourites(): Single<Response<List<Recipe>?>>

    @POST("favourite/recipe/{storeId}")
    fun addFavourite(@Path("storeId") storeId: Int): Single<Response<Boolean?>>

    @DELETE("favourite/recipe/{storeId}")
    fun removeFavourite(@Path("storeId") storeId: Int): Single<Response<Boolean?>>

    @GET("shelf")
    fun getShelf(): Single<Response<List<ShelfRecipe>?>>

    @POST("shelf")
    fun addShelfRecipe(@Body requestBody: AddShelfRecipeRequestBody?): Single<Response<Int?>>

    @PUT("shelf/{shelfRecipeId}")
    fun updateShelfRecipe(@Path("shelfRecipeId") shelfRecipeId: Int, @Body request: UpdateShelfRecipeRequestBody?): Single<Response<Boolean?>>

    @DELETE("shelf/{shelfRecipeId}")
    fun deleteShelfRecipe(@Path("shelfRecipeId") shelfRecipeId: Int): Single<Response<Boolean?>>

    data class HistoryLogs(val logs: List<BrewerLog>)

    /**
     * Every endpoint's JSON is read into this envelope, with errorCode beside the typed payload in
     * response.
     */
    class Response<T>(val errorCode: Int, val response: T?) {
        // Treats only errorCode 0 as success; a code such as 3 throws a plain Exception whose
        // message does not include the code.
        fun throwIfInvalidOtherwiseReturn(): T {
            if (errorCode != 0) {
                throw Exception("Non zero error code")
            }
            // With errorCode 0 but a null response, which the nullable payload types such as Brew?
            // allow, the !! throws NullPointerException instead of returning null.
            return response!!
        }
    }

    class RESTException(errorCode: Int) : Throwable()

    companion object {
        /**
         * Gson uses this pattern both to parse and to write Date fields: millisecond precision,
         * then a numeric zone offset such as +0100.
         */
        private const val API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

        /**
         * Every request made through the returned instance goes through the given client; each
         * call builds a new Gson and Retrofit.
         */
        fun create(client: OkHttpClient): RestAPI {
            // IDENTITY keeps JSON keys identical to Kotlin property names, so recipeId is sent and
            // read as recipeId.
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setDateFormat(API_DATE_FORMAT)
                .create()

            // The appended slash matters because Retrofit rejects a base URL that has path
            // segments but no trailing slash; with it, relative endpoint paths keep the host URL's
            // path.
            return Retrofit.Builder()
                .client(client)
                .baseUrl(ConfigHelper.getRestHostUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(RestAPI::class.java)
        }
    }
}
