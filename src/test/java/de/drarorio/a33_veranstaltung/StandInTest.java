package de.drarorio.a33_veranstaltung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import standin.Backend;

/**
 * Starts the stand-in backend (stubs/standin) for a test class and points the app's http:// hosts
 * at it through the JVM's proxy setting; the jobs are followed from the launcher, as a person taps.
 */
public abstract class StandInTest {
    static HttpServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getAddress().getPort()));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop(0);
    }

    /** Runs the main looper, where AsyncTask's and Picasso's results arrive, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs step while the backend can't be reached: the proxy points at a port that nothing holds. */
    static void unreachable(Step step) throws Exception {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Starts a list without the "positioncp" extra, as another app could, and waits for its rows. */
    static ListAdapter startedWithoutCategory(Class<? extends ListActivity> type) throws InterruptedException {
        ListActivity list = Robolectric.buildActivity(type).setup().get();
        waitFor(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        return list.getListAdapter();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Starts the activity that from started last, with its intent, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the launcher's entry at position and follows it. */
    static <T extends Activity> T launch(int position, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getListView().performItemClick(null, position, position);
        return follow(main, type);
    }
}
