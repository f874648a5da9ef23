/*
 * Tests the route feature end to end and in parts. The main test walks from the launcher to a
 * sight's details, taps the route item, grants location permission and places the device at a
 * fixed last known GPS fix. It then follows MapsActivity into Map_infoActivity, whose rows hold
 * the backend's two directions steps with the English words turned into German. The other tests
 * cover a refused permission, the word translation on its own, and a response that is not a route.
 */
package de.drarorio.a33_veranstaltung;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteTest extends StandInTest {

    /**
     * Builds the row view at that position and reads its four text views. On the route screen, the
     * ids name, plz, ort and region hold the step number, instruction, distance and duration.
     */
    private static String[] row(Map_infoActivity steps, int position) {
        ListView lv = steps.getListView();
        View row = lv.getAdapter().getView(position, null, lv);
        String[] texts = new String[4];
        int[] ids = {R.id.name, R.id.plz, R.id.ort, R.id.region};
        for (int i = 0; i < ids.length; i++) {
            texts[i] = text(row, ids[i]);
        }
        return texts;
    }

    @Test
    public void routeFromASightListsTheStepsInGerman() throws InterruptedException {
        Sehenswert_ListActivity list = launch(1, Sehenswert_ListActivity.class);
        waitFor(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        // Position 1 is the Kyffhäuserdenkmal row, whose coordinates the route targets.
        list.getListView().performItemClick(null, 1, 1);
        Sehenswert_InfoActivity info = follow(list, Sehenswert_InfoActivity.class);
        waitFor(() -> info.findViewById(R.id.linearLayout1).getVisibility() == View.GONE);
        ((NavigationView) info.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_route, 0);

        // The device stands 0.01 degrees south and west of the Kyffhäuserdenkmal (51.4128, 11.1081).
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission and location are set after the route item is tapped but before follow builds
        // MapsActivity, so its onCreate finds both and calls route() at once.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.4028);
        here.setLongitude(11.0981);
        shadowOf((LocationManager) info.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MapsActivity maps = follow(info, MapsActivity.class);
        // MapsActivity finishes in onPostExecute, so isFinishing signals that the directions
        // answer arrived and Map_infoActivity was started.
        waitFor(maps::isFinishing);

        Map_infoActivity steps = follow(maps, Map_infoActivity.class);
        assertEquals(2, steps.getListAdapter().getCount());
        // Worked numbers: 0.01 degrees of latitude times 111195 m is 1112 m, shown as 1.1 km. 0.01
        // degrees of longitude at 51.4128 degrees is 1112 m times its cosine, about 0.624, which
        // gives 694 m. At 50 km/h these take 80 s and 50 s, and both round to 1 min. North and
        // east both hold, so the turn is right.
        assertArrayEquals(new String[]{"0", "Nach north zu Ziel", "1.1 km", "1 min"}, row(steps, 0));
        assertArrayEquals(new String[]{"1", "Biegen Sie rechts auf Ziel", "694 m", "1 min"}, row(steps, 1));
        assertEquals(View.GONE, steps.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void withoutTheLocationPermissionItIsAskedForAndARefusalEndsIt() {
        // Built directly with target extras; this test grants no permission, so onCreate requests
        // it.
        Intent intent = new Intent().putExtra("positionlat", "51.4128").putExtra("positionlng", "11.1081");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        String[] asked = shadowOf(maps).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // Calls the callback by hand, as the system would after a refusal; the request code
        // matches the 1 that onCreate used.
        maps.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(maps.isFinishing());
    }

    @Test
    public void translateReplacesWholeWordsOnly() {
        // The known English words become German, while the road name after them is kept unchanged.
        assertEquals("Nach north zu B2", Map_infoActivity.translate("Head north toward B2"));
        assertEquals("Biegen Sie rechts auf Washington Street",
                Map_infoActivity.translate("Turn right onto Washington Street"));
    }

    @Test
    public void positiondataThatIsNoRouteLeavesAnEmptyList() {
        // A body that is not directions JSON must still open the screen, with zero rows and its
        // progress bar hidden.
        Intent intent = new Intent().putExtra("positiondata", "<html>Fehler</html>");
        Map_infoActivity steps = Robolectric.buildActivity(Map_infoActivity.class, intent).setup().get();
        assertEquals(0, steps.getListAdapter().getCount());
        assertEquals(View.GONE, steps.findViewById(R.id.progressBar1).getVisibility());
    }
}
