/*
 * Drives the gallery screens through the UI against the local HTTP backend that the base class
 * starts. The launcher's third entry opens the gallery list, and a tap on its first row opens one
 * gallery; the checks then cover its title, its four pictures and its options menu. Each wait
 * polls the main looper until a progress view is gone, because rows and pictures arrive
 * asynchronously.
 */
package de.drarorio.a33_veranstaltung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BilderTest extends StandInTest {

    @Test
    public void galleryListOpensAGalleryWithItsTitleAndFourPictures() throws InterruptedException {
        Bilder_subActivity list = launch(2, Bilder_subActivity.class);
        // The progress view is hidden once the rows have arrived; reading the adapter earlier
        // would see none.
        waitFor(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        ListView lv = list.getListView();
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Potsdam - Sanssouci", text(lv.getAdapter().getView(0, null, lv), R.id.ort));

        // Position 0 is the row checked above; follow asserts that the started intent names the
        // gallery activity.
        lv.performItemClick(null, 0, 0);
        Bilder_infoActivity gallery = follow(list, Bilder_infoActivity.class);
        // The expected title begins with " - ", so the leading space is part of the assertion.
        assertEquals(" - Sanssouci-Weinterrassen", text(gallery.getWindow().getDecorView(), R.id.titlebartv3));
        waitFor(() -> gallery.findViewById(R.id.progress).getVisibility() == View.GONE);
        for (int id : new int[]{R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4}) {
            assertTrue(((ImageView) gallery.findViewById(id)).getDrawable() != null);
        }

        // The options menu, in AppCompat's action bar.
        Toolbar actionBar = gallery.findViewById(androidx.appcompat.R.id.action_bar);
        // The menu item may appear only after queued work runs, so the test polls for it before
        // invoking it.
        waitFor(() -> actionBar.getMenu().findItem(R.id.action_settings) != null);
        assertTrue(actionBar.getMenu().performIdentifierAction(R.id.action_settings, 0));
    }

    @Test
    public void galleryListStartedWithoutACategoryStillLoads() throws InterruptedException {
        // Expects the same three rows as when the list is started from the launcher with category
        // "11".
        assertEquals(3, startedWithoutCategory(Bilder_subActivity.class).getCount());
    }

    @Test
    public void galleryWhoseRowCannotBeFetchedHidesItsProgress() throws Exception {
        // Only "selectedid" is set, and the proxy points at a closed port while the gallery
        // starts.
        Intent intent = new Intent().putExtra("selectedid", "3");
        // Passes only if the progress view is hidden even though the fetch fails; otherwise
        // waitFor fails after ten seconds.
        unreachable(() -> {
            Bilder_infoActivity gallery = Robolectric.buildActivity(Bilder_infoActivity.class, intent).setup().get();
            waitFor(() -> gallery.findViewById(R.id.progress).getVisibility() == View.GONE);
        });
    }
}
