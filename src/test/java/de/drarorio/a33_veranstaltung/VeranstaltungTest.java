/*
 * Tests the events path through the UI against the local backend: the list from the launcher's
 * first entry, a tapped event's details, the larger-map dialog, the floating button's snackbar and
 * the navigation drawer. The helpers list and info each start fresh from the launcher and poll the
 * main looper until the progress view is gone, so each test sees fully loaded screens. The failure
 * test points the proxy at a closed port, which makes every request fail.
 */
package de.drarorio.a33_veranstaltung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VeranstaltungTest extends StandInTest {

    /**
     * Returns only after the rows have arrived, which the progress view's disappearance signals.
     */
    private static Veranstaltung_ListActivity list() throws InterruptedException {
        Veranstaltung_ListActivity list = launch(0, Veranstaltung_ListActivity.class);
        waitFor(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        return list;
    }

    /** Opens the event at position of the list, and waits for its details. */
    private static Veranstaltung_InfoActivity info(int position) throws InterruptedException {
        Veranstaltung_ListActivity list = list();
        list.getListView().performItemClick(null, position, position);
        Veranstaltung_InfoActivity info = follow(list, Veranstaltung_InfoActivity.class);
        // Waits on the details screen's own progress view; the tap's intent carries the event id
        // as "selectedid".
        waitFor(() -> info.findViewById(R.id.progress).getVisibility() == View.GONE);
        return info;
    }

    /** Robolectric draws nothing, so the drawer's slide is moved on here as a frame would. */
    private static void waitForClosed(DrawerLayout drawer) throws InterruptedException {
        waitFor(() -> {
            // computeScroll moves the drawer's slide on by one step; without it the drawer stays
            // open and waitFor fails after ten seconds.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void listShowsARowPerEventAndTapOpensItsDetails() throws InterruptedException {
        Veranstaltung_ListActivity list = list();
        ListView lv = list.getListView();
        assertEquals(3, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        // Row 1 is the second event; its date, place and title come from the backend's data file.
        assertEquals("26.11.2027", text(row, R.id.datum));
        assertEquals("Leipzig", text(row, R.id.ort));
        assertEquals("Leipziger Weihnachtsmarkt", text(row, R.id.bezeichnung));

        lv.performItemClick(null, 1, 1);
        // Row 1 is expected to send id "2", the row's id as served by the backend.
        assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("selectedid"));
    }

    @Test
    public void failedRequestLeavesAnEmptyListWithoutProgress() throws Exception {
        // list() already waits for the progress view to go, so this also checks that a failed
        // request hides it and sets no adapter.
        unreachable(() -> assertNull(list().getListAdapter()));
    }

    @Test
    public void listStartedWithoutACategoryStillLoads() throws InterruptedException {
        // Expects three rows without "positioncp", the same as when started from the launcher.
        assertEquals(3, startedWithoutCategory(Veranstaltung_ListActivity.class).getCount());
    }

    @Test
    public void detailsShowTheEventsFieldsAndHideEmptyOnes() throws InterruptedException {
        // The event at position 2 has no street, second date or times, so those views are expected
        // to be hidden.
        Veranstaltung_InfoActivity info = info(2);
        assertEquals("Görlitz", text(info.getWindow().getDecorView(), R.id.textViewort));
        assertEquals("Altstadtfest", text(info.getWindow().getDecorView(), R.id.textViewbezeichnung));
        assertEquals("27.08.2027", text(info.getWindow().getDecorView(), R.id.textViewdatum1));
        for (int id : new int[]{R.id.textViewstrasse, R.id.textViewdatum2, R.id.textViewzeit1, R.id.textViewzeit2}) {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
        // Position 2 maps to id 4 while position 1 maps to 2, so ids do not follow list positions.
        assertEquals("http://veranstaltung.example/Maps.php?id= 4",
                shadowOf((WebView) info.findViewById(R.id.webViewgooglemaps1)).getLastLoadedUrl());
    }

    @Test
    public void largerMapOpensInADialogThatItsButtonCloses() throws InterruptedException {
        Veranstaltung_InfoActivity info = info(0);
        // Tapping the help text opens the dialog; its web view loads the same page with
        // popupmaps=ok added.
        info.findViewById(R.id.textViewgmapshelp3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("http://veranstaltung.example/Maps.php?id= 1&popupmaps=ok",
                shadowOf((WebView) dialog.findViewById(R.id.webViewmapsdialog)).getLastLoadedUrl());
        // The dialog's own button dismisses it.
        dialog.findViewById(R.id.buttondialogmaps).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fabShowsTheContactAddress() throws InterruptedException {
        Veranstaltung_InfoActivity info = info(0);
        info.findViewById(R.id.fab).performClick();
        // The snackbar is added on a later looper pass, so its text view is polled for.
        waitFor(() -> info.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("kontakt@veranstaltung.example",
                text(info.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void drawerOpensTheRouteAndNearbyPlacesAndBackClosesIt() throws InterruptedException {
        Veranstaltung_InfoActivity info = info(0);
        DrawerLayout drawer = info.findViewById(R.id.drawer_layout);
        NavigationView nav = info.findViewById(R.id.nav_view);

        // Opened without animation so it is open at once; the route item must then start
        // MapsActivity with the event's coordinates and close the drawer.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.nav_route, 0);
        Intent route = shadowOf(info).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), route.getComponent().getClassName());
        // Coordinates are passed as strings, exactly as MapsActivity appends them to its
        // directions URL.
        assertEquals("51.0544", route.getStringExtra("positionlat"));
        assertEquals("13.7353", route.getStringExtra("positionlng"));
        waitForClosed(drawer);

        // No maps app: nothing starts. With one: the geo: intent goes to it.
        nav.getMenu().performIdentifierAction(R.id.nav_restaurants, 0);
        // With no activity to handle a geo: intent, nothing starts and no exception reaches the
        // test.
        assertNull(shadowOf(info).getNextStartedActivity());
        // Registers an activity with a VIEW filter for the geo scheme and the default category, so
        // the next geo: intent resolves.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        shadowOf(info.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(info.getPackageManager()).addIntentFilterForActivity(maps, geo);
        nav.getMenu().performIdentifierAction(R.id.nav_parkplatz, 0);
        // The parking item builds a geo: URI from the event's coordinates with the query Parken.
        assertEquals("geo:51.0544,13.7353?q=Parken", shadowOf(info).getNextStartedActivity().getDataString());

        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, Back closes it instead of finishing the activity, and isFinishing
        // confirms this.
        info.onBackPressed();
        waitForClosed(drawer);
        assertFalse(info.isFinishing());
    }
}
