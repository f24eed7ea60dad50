/*
 * Creates the licence server's Retrofit client, converting JSON bodies with Gson.
 */
package weldator.com.modem.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import weldator.com.modem.Constants;

public class Api {

    /**
     * The system property licence.server, when set, replaces Constants.Machine_Address.
     */
    public static ApiLists getApiService() {
        // Builds a new Retrofit instance on each call; Retrofit rejects a base URL whose path does
        // not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("licence.server", Constants.Machine_Address))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiLists.class);
    }
}
