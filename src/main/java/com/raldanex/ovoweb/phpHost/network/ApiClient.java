/*
 * Builds one Retrofit PackagesService per client against a fixed base URL, with a converter that
 * parses each response body into a JSONObject whatever the declared type; getService returns that
 * one instance, and the Singleton scope lets injected callers share it.
 */
package com.raldanex.ovoweb.phpHost.network;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ApiClient
{
    private final PackagesService service = new Retrofit.Builder()
            .baseUrl("https://packages.example")
            .addConverterFactory(new Converter.Factory()
            {
                @Override
                public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                      Annotation[] annotations,
                                                      Retrofit retrofit)
                {
                    // parses every response body as a JSON object
                    return new Converter<ResponseBody, JSONObject>()
                    {
                        @Override
                        public JSONObject convert(ResponseBody responseBody)
                                throws IOException
                        {
                            try
                            {
                                // Reads the whole body into memory as a string before parsing.
                                return new JSONObject(responseBody.string());
                            } catch (JSONException e)
                            {
                                // Wrapped as IOException because convert may only throw that, so
                                // malformed JSON reaches the caller as an ordinary call failure.
                                throw new IOException(e);
                            }
                        }
                    };
                }
            }).build()
            .create(PackagesService.class);

    @Inject
    public ApiClient()
    {
    }

    public PackagesService getService()
    {
        // Returns the same service on every call.
        return service;
    }
}
