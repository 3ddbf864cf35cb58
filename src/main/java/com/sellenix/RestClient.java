/*
 * Builds the Retrofit client for the config server. The base address is Constants.BASE_URL unless
 * the system property "sellenix.server" points it at another server. Log level FULL makes
 * Retrofit hand the body over as a TypedByteArray, which SplashActivity reads raw.
 */
package com.sellenix;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;

public class RestClient {
    RestRequest APICONTROL;

    public RestClient() {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("sellenix.server", Constants.BASE_URL))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        APICONTROL = adapter.create(RestRequest.class);
    }

    /**
     * Returns the value of key in the decrypted config, a JSON object, or null when the key is
     * missing or the text can't be read.
     */
    public String GetValue(String data, String key) {
        try {
            return new JSONObject(data).getString(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
