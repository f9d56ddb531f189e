/*
 * Runs the main screen: a full-screen portrait layout with a GIF, a button whose touches go to
 * ButtonTouchListener, a speed-dial menu and a side drawer. onCreate builds DataSource, AdsManager
 * and ConsentManager, and initMedia creates the Rest client, the GIF and the MediaPlayer. The app
 * list is then fetched asynchronously into AppsCallback. Touch, menu and permission events go to
 * listener classes that receive this activity, so they can reach its public fields such as
 * mediaPlayer, gifDrawable and alertManager. onStop halts playback, onRestart rebuilds the data
 * source, consent manager and media, and onPause and onResume forward lifecycle changes into the
 * ads SDK.
 */
package censor.beep.bleep.sound.button;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.m0;
import com.ironsource.mediationsdk.m_2;
import com.karumi.dexter.Dexter;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import androidx.appcompat.app.AppCompatActivity;

import ads.consent.AdsManager;
import ads.consent.AppsCallback;
import ads.consent.ButtonTouchListener;
import ads.consent.ConsentManager;
import ads.consent.DataSource;
import ads.consent.PermissionErrorListener;
import ads.consent.PermissionListener;
import ads.consent.SpeedDialListener;
import ads.consent.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Clase principal de la aplicación.
 */
public final class MainActivity extends AppCompatActivity {

    /**
     * "ZERO" nos ayuda a devolver el valor 0
     */
    public static final int ZERO = 0;

    /**
     * Created lazily by findCachedViewById; maps a view id to the view found for it, so repeated
     * lookups skip findViewById.
     */
    public HashMap<Integer, View> viewCache;

    /**
     * Define el gif que se muestra en la vista GifImageView
     */
    public GifDrawable gifDrawable;

    /**
     * Created in onCreate; its activity field is what onPause and onResume hand to the ads SDK
     * listeners.
     */
    public AdsManager adsManager;

    /**
     * Variable que sirve para reproducir el sonido.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Replaced in onCreate and onRestart, and each time passed to a fresh ConsentManager.
     */
    public DataSource data;

    /**
     * En la instancia de esta variable realizaremos la conexion con el servidor
     */
    public Rest rest;

    /**
     * Rebuilt together with data in onCreate and onRestart; onDestroy cancels its job, and
     * readmeLibrary borrows its context.
     */
    public ConsentManager alertManager;

    public Function0<Unit> featureFunction;

    public int counter;

    /**
     * Built in the constructor and turned into speed-dial actions in onCreate, in list order; each
     * item's id becomes the id of its action.
     */
    public List<UiUtils.MenuItem> speedDialItems;

    /**
     * The list is built before onCreate, which works because the lambdas only call methods on this
     * when invoked later; each returns Unit.INSTANCE because the action type is Function0<Unit>.
     */
    public MainActivity() {
        speedDialItems = Arrays.asList(new UiUtils.MenuItem[]{
                new UiUtils.MenuItem("SHARE THE APP", R.drawable.shared, R.id.fab_shared, false,
                        () -> {
                            shareApp();
                            return Unit.INSTANCE;
                        }),
                new UiUtils.MenuItem("SHARE THE SOUND", R.drawable.share_sound, R.id.fab_share_sound, true,
                        () -> {
                            shareSound();
                            return Unit.INSTANCE;
                        }),
                new UiUtils.MenuItem("DOWNLAOD SOUND", R.drawable.download, R.id.fab_save, true,
                        () -> {
                            saveSound();
                            return Unit.INSTANCE;
                        }),
                new UiUtils.MenuItem("OPEN LIBRARIES", R.drawable.book, R.id.fab_readme, false,
                        () -> {
                            readmeLibrary();
                            return Unit.INSTANCE;
                        })});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        data = new DataSource(this);
        adsManager = new AdsManager(this);

        // DataSource has to exist before ConsentManager, which takes it, and initMedia has to run
        // before the request because it creates rest.
        alertManager = new ConsentManager(this, data);
        initMedia();

        // enqueue sends the request off the main thread, and AppsCallback receives the response or
        // failure.
        rest.getApps().enqueue(new AppsCallback(this));

        // The same color is set for the open and closed states, so the main button looks the same
        // either way.
        SpeedDialView speedDial = (SpeedDialView) findCachedViewById(R.id.speedDial);
        speedDial.setMainFabClosedBackgroundColor(getResources().getColor(R.color.butMenu));
        speedDial.setMainFabOpenedBackgroundColor(getResources().getColor(R.color.butMenu));

        for (UiUtils.MenuItem menuItem : speedDialItems) {
            SpeedDialActionItem.Builder builder = new SpeedDialActionItem.Builder(menuItem.id, menuItem.icon);
            builder.setFabSize(FloatingActionButton.SIZE_NORMAL);
            builder.setLabel(menuItem.label);
            builder.setLabelColor(Color.BLACK);
            builder.setFabBackgroundColor(getResources().getColor(R.color.butMenuInside));
            builder.setLabelBackgroundColor(Color.WHITE);
            // Inserting at the current item count appends, so the actions appear in the same order
            // as speedDialItems.
            speedDial.addActionItem(builder.create(), speedDial.getActionItems().size(), true);
        }

        speedDial.setOnActionSelectedListener(new SpeedDialListener(this));
        Button buttons = (Button) findCachedViewById(R.id.buttons);
        buttons.setOnTouchListener(new ButtonTouchListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release frees the player's native resources; after it this MediaPlayer object cannot be
        // played again.
        gifDrawable.stop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Any job alertManager holds is cancelled so it does not keep running after the activity
        // is gone; null means no cause is given.
        if (alertManager.getJob() != null) {
            alertManager.getJob().cancel(null);
        }
        System.out.println("Me destruyo");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then an open speed dial, and only when neither is open
        // falls through to the default back behaviour.
        DrawerLayout drawerLayout = (DrawerLayout) findCachedViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            SpeedDialView speedDial = (SpeedDialView) findCachedViewById(R.id.speedDial);
            if (speedDial.isOpen()) speedDial.close();
            else super.onBackPressed();
        }
    }

    /**
     * The View parameter gives it the shape a layout onClick handler needs; the argument is
     * ignored and the drawer opens from the start edge.
     */
    public final void abrirMenuDesplegable(View v) {
        DrawerLayout drawerLayout = (DrawerLayout) findCachedViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Notifica la pausa al SDK de anuncios
        MainActivity activity = adsManager.activity;
        m0 sdk = m0.c.a;
        IronSourceLogger.IronSourceTag tag = IronSourceLogger.IronSourceTag.API;
        try {
            sdk.f.log(tag, "onPause()", 1);
            ContextProvider provider = ContextProvider.getInstance();
            if (activity != null) {
                for (ContextProvider.a listener : provider.b.values()) {
                    listener.onPause(activity);
                }
            }
            m_2 session = sdk.e;
            if (session != null) {
                session.k_3 = Boolean.FALSE;
            }
        } catch (Throwable e) {
            sdk.f.logException(tag, "onPause()", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifica la reanudación al SDK de anuncios
        MainActivity activity = adsManager.activity;
        m0 sdk = m0.c.a;
        IronSourceLogger.IronSourceTag tag = IronSourceLogger.IronSourceTag.API;
        try {
            sdk.r = activity;
            sdk.f.log(tag, "onResume()", 1);
            ContextProvider provider = ContextProvider.getInstance();
            if (activity != null) {
                provider.a = activity;
                for (ContextProvider.a listener : provider.b.values()) {
                    listener.onResume(provider.a);
                }
            }
            m_2 session = sdk.e;
            if (session != null) {
                session.k_3 = Boolean.TRUE;
            }
        } catch (Throwable e) {
            sdk.f.logException(tag, "onResume()", e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only stop is called here; onRestart recreates the player, because a stopped MediaPlayer
        // cannot start again until it is prepared.
        super.onStop();
        gifDrawable.stop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * The View parameter lets a layout onClick attribute target this method; it opens the consent
     * dialog.
     */
    public final void consentTocoOus(View view) {
        alertManager.showConsentDialog();
    }

    @Override
    public void onRestart() {
        // On return from onStop the data source, consent manager and media are rebuilt; initMedia
        // also replaces rest, but the apps request is only sent from onCreate.
        super.onRestart();
        data = new DataSource(this);
        alertManager = new ConsentManager(this, data);
        initMedia();
    }

    /**
     * Busca la vista por id y la guarda en caché.
     */
    public View findCachedViewById(int id) {
        // Example: the first call with R.id.gif creates the map, misses, calls findViewById and
        // stores the result, and the next call with that id returns the stored view. A null result
        // is stored too, but get also returns null for it, so that lookup is repeated every time.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Inicializa la conexion, el gif y el sonido.
     */
    public final void initMedia() {
        // A new Rest is created on every call, both from onCreate and from onRestart.
        rest = new Rest();
        gifDrawable = new GifDrawable(getResources(), R.drawable.marciano);
        ImageView gif = (GifImageView) findCachedViewById(R.id.gif);
        gif.setImageDrawable(gifDrawable);
        // Stopped right after it is attached, so the GIF stays still until something starts it.
        gifDrawable.stop();

        // On the first call mediaPlayer is null, so release throws a NullPointerException that is
        // swallowed. On later calls the old player is released, and in both cases the finally
        // block replaces it with a new player for R.raw.effect.
        try {
            mediaPlayer.release();
        } catch (NullPointerException npe) {
        } finally {
            mediaPlayer = null;
            mediaPlayer = MediaPlayer.create(this, R.raw.effect);
        }
        mediaPlayer.getDuration();
    }

    public final ConsentManager getAlertManager() {
        return alertManager;
    }

    public final Function0<Unit> getFeatureFunction() {
        return featureFunction;
    }

    /**
     * Halts the GIF and the sound the same way onStop does; afterwards the player has to be
     * prepared again before it can start.
     */
    public final void stopPlayback() {
        gifDrawable.stop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store link is built from getPackageName(), so it follows the installed application
        // id.
        intent.putExtra(Intent.EXTRA_TEXT,
                "Download the " + getString(R.string.app_name)
                        + " in Google play Apps. https://play.google.com/store/apps/details?id="
                        + getPackageName());
        startActivity(Intent.createChooser(intent, "Share app"));
    }

    private void shareSound() {
        try {
            // Example: an app name of "My App" gives the file name "my_app" in the cache
            // directory, and each share overwrites that same file.
            String fileName = getString(R.string.app_name).replace(" ", "_").toLowerCase();
            File file = new File(getCacheDir(), fileName);
            FileOutputStream output = new FileOutputStream(file);
            InputStream input = getResources().openRawResource(R.raw.effect);
            try {
                // Copies in 1024-byte chunks; read returns -1 only at end of stream, and each
                // write uses only the count just read, so a short last chunk adds no stale bytes.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer, 0, 1024);
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                input.close();
                output.flush();
                output.close();
            } catch (IOException e) {
                // The copy failed partway: close both streams and share no cut-short file.
                input.close();
                output.close();
                alertManager.showErrorToast("The sound could not be shared");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/mp3");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getUriForFile needs a FileProvider declared with the authority package name plus
            // ".provide" whose paths cover the cache directory; otherwise it throws
            // IllegalArgumentException.
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this, getPackageName() + ".provide", file));
            // This lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share sound"));
        } catch (Throwable thrown) {
            // Any Throwable, including a checked IOException from opening or closing the streams,
            // is rethrown unchanged through rethrow instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    private void saveSound() {
        // Requests external storage write permission through Dexter. What follows a grant or
        // denial is up to PermissionListener, which receives this activity, and errors in the
        // request itself go to the shared PermissionErrorListener instance.
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener(this))
                .withErrorListener(PermissionErrorListener.INSTANCE).check();
    }

    private void readmeLibrary() {
        ConsentManager alertManager = this.alertManager;
        // The text view and the dialog use alertManager's context; the padding is 10 dp on the
        // left and right and 8 dp on the top and bottom, passed through UiUtils.dpToPx.
        TextView view = new TextView(alertManager.context);
        view.setPadding(UiUtils.dpToPx(10, alertManager.context), UiUtils.dpToPx(8, alertManager.context),
                UiUtils.dpToPx(10, alertManager.context), UiUtils.dpToPx(8, alertManager.context));
        view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // The libraries string resource is parsed as HTML, and LinkMovementMethod makes its links
        // respond to taps.
        view.setText(Html.fromHtml(alertManager.context.getString(R.string.libraries)));
        view.setBackgroundColor(Color.WHITE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setClickable(true);
        view.setLinksClickable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(alertManager.context);
        builder.setView(view);
        // show() both creates and displays the dialog, so its window exists here; the transparent
        // background leaves only the white text view visible.
        AlertDialog dialog = builder.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Relanza la excepción sin envolverla.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException, so no throws clause is needed, and the erased cast
        // throws the original Throwable as it is. Callers write throw rethrow(x) only so the
        // compiler sees that the branch ends, since this method never returns.
        throw (T) thrown;
    }
}
