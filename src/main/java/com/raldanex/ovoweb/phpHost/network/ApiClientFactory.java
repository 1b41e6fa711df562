/*
 * Dagger-style provider for ApiClient: getInstance returns one shared factory, while get and
 * create each build a new ApiClient.
 */
package com.raldanex.ovoweb.phpHost.network;

import dagger.internal.Factory;

public final class ApiClientFactory implements Factory<ApiClient>
{
    private static final ApiClientFactory INSTANCE = new ApiClientFactory();

    public static ApiClientFactory getInstance()
    {
        return INSTANCE;
    }

    public ApiClient create()
    {
        return new ApiClient();
    }

    @Override
    public ApiClient get()
    {
        return create();
    }
}
