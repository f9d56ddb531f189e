/*
 * Holds the app list that Gson builds from the server JSON's ey field; @Keep preserves that field
 * name.
 */
package censor.beep.bleep.sound.button;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public final class AppJSONResponse {
    /**
     * Lista de Aplicaciones recibidas del servidor
     */
    private final List<App> ey;

    public AppJSONResponse(List<App> ey) {
        this.ey = ey;
    }

    public final List<App> getEy() {
        return ey;
    }
}
