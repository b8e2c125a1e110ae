package com.belneza.skoopevents.connection;

import com.belneza.skoopevents.constants.EmBazaarConstants;

import retrofit.RestAdapter;

/**
 * Hands out the Retrofit implementation of API. On Android, Retrofit runs the requests on its own
 * threads and the callbacks on the main looper.
 */
public class RestClient {

    /**
     * System property that, when set and non-empty, replaces ACTION_BASE_URL as the endpoint, e.g.
     * http://127.0.0.1:8080/app for a local stand-in of the backend.
     */
    private static final String API_URL_PROPERTY = "skoop.api.url";

    private static API api;
    private static String apiEndpoint;

    private RestClient() {
    }

    /**
     * The property is read on every call, and the implementation is rebuilt whenever the endpoint
     * it names has changed since the last call.
     */
    public static synchronized API get() {
        String endpoint = System.getProperty(API_URL_PROPERTY);
        if (endpoint == null || endpoint.trim().isEmpty()) {
            endpoint = EmBazaarConstants.ACTION_BASE_URL;
        }
        if (api == null || !endpoint.equals(apiEndpoint)) {
            api = new RestAdapter.Builder().setEndpoint(endpoint).build().create(API.class);
            apiEndpoint = endpoint;
        }
        return api;
    }
}
