package com.raldanex.ovoweb.phpHost.network;

import c.f;
import c.s;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the packages service once per instance, with a converter that reads every response body
 * as a JSON object.
 */
@Singleton
public class ApiClient
{
    private final PackagesService service = new s.a_2()
            .a("https://packages.example")
            .a(new f.a_2()
            {
                @Override
                public f<ad, ?> a(Type type,
                                                      Annotation[] annotations,
                                                      s retrofit)
                {
                    // parses every response body as a JSON object
                    return new f<ad, JSONObject>()
                    {
                        @Override
                        public JSONObject a(ad responseBody)
                                throws IOException
                        {
                            try
                            {
                                return new JSONObject(responseBody.d());
                            } catch (JSONException e)
                            {
                                // The converter may only throw IOException, so a body that is not
                                // a JSON object surfaces as an I/O failure of the call.
                                throw new IOException(e);
                            }
                        }
                    };
                }
            }).a()
            .a(PackagesService.class);

    @Inject
    public ApiClient()
    {
    }

    public PackagesService getService()
    {
        return service;
    }
}
