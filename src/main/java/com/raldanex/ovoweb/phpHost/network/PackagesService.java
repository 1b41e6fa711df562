package com.raldanex.ovoweb.phpHost.network;

import c.a.f;

import org.json.JSONObject;

public interface PackagesService {
    /**
     * The response body arrives as a JSONObject through the converter installed in ApiClient.
     */
    @f(a = "packages")
    c.b_2<JSONObject> listPackages();
}
