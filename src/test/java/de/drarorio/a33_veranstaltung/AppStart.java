package de.drarorio.a33_veranstaltung;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host here, Robolectric, with the stand-in backend running: launches
 * MainActivity and prints what its screen shows. Not one of the tests (surefire's names leave it
 * out); run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends StandInTest {
    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter entries = main.getListAdapter();
        System.out.println("== " + main.getTitle() + " ==");
        for (int i = 0; i < entries.getCount(); i++) {
            System.out.println("  " + entries.getItem(i));
        }
    }
}
