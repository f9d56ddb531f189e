/*
 * Declares the one GET request that fetches the app list.
 */
package censor.beep.bleep.sound.button;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {
    @GET("/menu/censor-beep/")
    Call<AppJSONResponse> getApps();
}
