/*
 * Immutable name and link of one listed app; AppsCallback shows the name in the drawer and opens
 * the link on a tap.
 */
package censor.beep.bleep.sound.button;

import androidx.annotation.Keep;

/**
 * Una aplicacion de la lista del servidor. Gson matches the fields by name.
 */
@Keep
public final class App {
    private final String name;

    private final String link;

    public App(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public final String getName() {
        return name;
    }

    public final String getLink() {
        return link;
    }
}
