/*
 * Checks the launcher's three entries one by one: each label, the activity its tap starts, and the
 * "positioncp" extra sent with it. The launcher makes no requests, so this class does not extend
 * the backend-starting base class.
 */
package de.drarorio.a33_veranstaltung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensEachListWithItsPositioncp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Class<?>[] lists = {Veranstaltung_ListActivity.class, Sehenswert_ListActivity.class, Bilder_subActivity.class};
        String[] labels = {"Veranstaltungen", "Sehenswürdigkeiten", "Bilder"};
        String[] positioncp = {"10", "10", "11"};
        for (int i = 0; i < lists.length; i++) {
            assertEquals(labels[i], main.getListAdapter().getItem(i));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // started by its own tap.
            main.getListView().performItemClick(null, i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(lists[i].getName(), intent.getComponent().getClassName());
            assertEquals(positioncp[i], intent.getStringExtra("positioncp"));
        }
    }
}
