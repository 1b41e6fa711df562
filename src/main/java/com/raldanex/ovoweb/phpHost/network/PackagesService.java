/*
 * Retrofit interface with one GET call on the packages path, returning a JSONObject.
 */
package com.raldanex.ovoweb.phpHost.network;

import retrofit2.http.GET;

import org.json.JSONObject;

public interface PackagesService {
    @GET("packages")
    retrofit2.Call<JSONObject> listPackages();
}
