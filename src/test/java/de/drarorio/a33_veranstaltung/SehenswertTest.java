/*
 * Follows the sights path from the launcher's second entry. The list loads three rows from the
 * local backend, a tap on the second row opens its details, and the test checks the texts, the map
 * page loaded in the web view and the pictures. Waits poll the main looper because rows, details
 * and pictures load asynchronously.
 */
package de.drarorio.a33_veranstaltung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SehenswertTest extends StandInTest {

    @Test
    public void listShowsTheSightsAndTheDetailsShowTheTappedOne() throws InterruptedException {
        Sehenswert_ListActivity list = launch(1, Sehenswert_ListActivity.class);
        waitFor(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        ListView lv = list.getListView();
        assertEquals(3, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Bad Frankenhausen", text(row, R.id.ort));
        assertEquals("Kyffhäuserdenkmal", text(row, R.id.bezeichnung));

        lv.performItemClick(null, 1, 1);
        Sehenswert_InfoActivity info = follow(list, Sehenswert_InfoActivity.class);
        // Here the details screen signals that loading is done by hiding linearLayout1, not a
        // progress view.
        waitFor(() -> info.findViewById(R.id.linearLayout1).getVisibility() == View.GONE);
        View screen = info.getWindow().getDecorView();
        assertEquals("Kyffhäuserdenkmal", text(screen, R.id.textViewbezeichnung));
        assertTrue(text(screen, R.id.textViewbeschreibung).startsWith("Denkmal mit dem Barbarossa im Kyffhäuser."));
        // A space after id= is expected in the loaded URL; the backend trims the id before
        // matching, so the page still finds its row.
        assertEquals("http://sehenswert.example/Maps2.php?id= 9",
                shadowOf((WebView) info.findViewById(R.id.webViewgooglemaps1)).getLastLoadedUrl());
        // bild3 is empty for this sight: its view is hidden, the other two get their pictures.
        assertEquals(View.GONE, info.findViewById(R.id.imageView13).getVisibility());
        // Pictures arrive through the main looper, so both are polled rather than checked once.
        waitFor(() -> ((ImageView) info.findViewById(R.id.imageView11)).getDrawable() != null
                && ((ImageView) info.findViewById(R.id.imageView12)).getDrawable() != null);
    }

    @Test
    public void listStartedWithoutACategoryStillLoads() throws InterruptedException {
        // Without "positioncp", the list still shows the same three rows.
        assertEquals(3, startedWithoutCategory(Sehenswert_ListActivity.class).getCount());
    }
}
