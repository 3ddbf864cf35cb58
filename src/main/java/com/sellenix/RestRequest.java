/*
 * Retrofit callback interface with a POST that sends pkg and cc as query parameters and a GET for
 * ranking. Both deliver raw Gson JSON asynchronously.
 */
package com.sellenix;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RestRequest {
    @POST("/api/v1/hello")
    void hello(@Query("pkg") String pkg,
               @Query("cc") String cc,
               Callback<JsonElement> cb);

    @GET("/ranking")
    void GetRank(Callback<JsonElement> cb);
}
