/*
 * Builds a Retrofit client for the app-list request declared in Api and hands out calls that have
 * not run yet; MainActivity enqueues each one with AppsCallback.
 */
package censor.beep.bleep.sound.button;

import androidx.annotation.Keep;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@Keep
public final class Rest {
    private Api api;

    /**
     * Establece los parametros para llegar al servidor que proporciona las aplicaciones y pueda
     * recibirlas.*/
    public Rest() {
        // Converter order matters: Retrofit uses the first converter that accepts a type, so
        // Strings and primitives go to scalars and AppJSONResponse goes to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();

        api = retrofit.create(Api.class);
    }

    public final Call<AppJSONResponse> getApps() {
        return api.getApps();
    }
}
