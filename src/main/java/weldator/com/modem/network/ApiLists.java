package weldator.com.modem.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import weldator.com.advancesmsapp.modal.Verification;

/**
 * The licence server's calls.
 */
public interface ApiLists {

    /**
     * Sends the desktop client's details; the answer is {"status": "..."}, "Activated" when the key
     * is accepted.
     */
    @POST("keycheck")
    Call<JsonObject> keyCheck(@Body Verification verification);
}
