/*
 * Builds a route to a target given as the string extras "positionlat" and "positionlng". Once
 * fine-location permission is held, it takes the device's last known position, trying GPS first
 * and the network provider second. It then requests directions from that origin to the target on a
 * background task and starts Map_infoActivity with the raw response in "positiondata". The
 * activity has no layout of its own and finishes after handing on the answer, when permission is
 * refused, or when no position is known.
 */
package de.drarorio.a33_veranstaltung;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the directions service for the route from the device's last known location to the
 * position given as "positionlat" and "positionlng", and hands the answer to Map_infoActivity as
 * "positiondata".
 */
public class MapsActivity extends Activity {
    /**
     * Raw response text. It stays empty when the request fails, so an empty string is passed on
     * instead of null.
     */
    String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            route();
        } else {
            // The answer arrives asynchronously in onRequestPermissionsResult, which does not
            // check request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as from a cancelled request, counts as a refusal and ends
        // the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            route();
        } else {
            finish();
        }
    }

    private void route() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            // Falls back to the network provider only when GPS has no cached fix; neither call
            // waits for a fresh one.
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            Toast.makeText(this, "Standort unbekannt", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The extras are appended without encoding, and a missing extra becomes the text null. For
        // example, origin 51.4028,11.0981 and target 51.4128,11.1081 give
        // origin=51.4028,11.0981&destination=51.4128,11.1081.
        new RouteOperation().execute("http://maps.googleapis.com/maps/api/directions/json?origin="
                + location.getLatitude() + "," + location.getLongitude() + "&destination="
                + getIntent().getStringExtra("positionlat") + "," + getIntent().getStringExtra("positionlng"));
    }

    private class RouteOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url[0]).openConnection();
                StringBuilder sb = new StringBuilder();
                // Reads the body as UTF-8, line by line; each line gets a trailing newline, so the
                // text ends with one.
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                // Written on the background thread into the outer field, then delivered to
                // onPostExecute as the return value.
                result = sb.toString();
            } catch (IOException e) {
                // On any IOException, including an HTTP error status that makes getInputStream
                // throw, the earlier value of result is returned.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread and starts the steps screen even when the request failed,
            // which then receives empty data.
            Intent intent = new Intent(MapsActivity.this, Map_infoActivity.class);
            intent.putExtra("positiondata", result);
            startActivity(intent);
            // Finishing removes this activity from the back stack, so Back from the steps screen
            // skips it.
            finish();
        }
    }
}
