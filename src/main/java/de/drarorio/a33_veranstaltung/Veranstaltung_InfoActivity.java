/*
 * Detail screen for one event, with a navigation drawer offering a route and nearby searches.
 * onCreate wires the toolbar, floating button and drawer, then starts Operation with the
 * "selectedid" extra. The task posts cp and pid to the server, parses the JSON array reply into
 * the shared string fields, fills the text views and hides those that are empty. It also loads a
 * map page into a WebView and adds a link that opens a larger map in a dialog.
 * onNavigationItemSelected later reads the coordinates pmap1 and pmap2 stored by the task; before
 * the task has finished they are still null.
 */
package de.drarorio.a33_veranstaltung;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veranstaltung_InfoActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private LinearLayout pb;
    private WebView webView;

    JSONObject json_data;

    String pid,header;
    /**
     * pgooglemaps1 is not reassigned in this class, so the map check in onPostExecute passes
     * whenever it is reached.
     */
    String pzeit1,pzeit2,pdatum1,pdatum2,pgooglemaps1 = "1",pstrasse,pbezeichnung,pmap1,pmap2;
    String data;
    String data1;
    String data2;
    String port;

    List valueListimage = new ArrayList();

    InputStream is=null;
    ArrayList<String> results = new ArrayList<String>();
    String result="";

    private ProgressDialog progressDialog;

    //Namen der JSON XML node
    private static final String TAG_NAME = "name";
    private static final String TAG_NID = "nid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veranstaltung__info);

        pb = findViewById(R.id.progress);
        pb.setVisibility(View.GONE);
        // Stays visible until onPostExecute hides it.
        pb.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snackbar action has a null listener, so tapping "Action" only dismisses the
                // snackbar.
                Snackbar.make(view, "kontakt@veranstaltung.example", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState, called after the listener is registered, makes the toolbar icon match the
        // drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        new Operation().execute("http://veranstaltung.example/sv_fest_app.php");
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_route) {
            // pmap1 (from "bmap1") is passed as the latitude and pmap2 (from "amap2") as the
            // longitude.
            Intent in = new Intent(this, MapsActivity.class);
            in.putExtra("positionlat", pmap1);
            in.putExtra("positionlng", pmap2);
            startActivity(in);
        } else if (id == R.id.nav_restaurants) {

            // Builds a geo URI of the form "geo:lat,lng?q=Restaurants", which searches around the
            // event's coordinates.
            Uri gmmIntentUri = Uri.parse("geo:"+pmap1+","+pmap2+"?q=Restaurants");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Restricted to the Google Maps app. If that app is not installed, resolveActivity
            // returns null and nothing is started.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }

        } else if (id == R.id.nav_museum) {

            // Same geo search as above, with the query "Museum".
            Uri gmmIntentUri = Uri.parse("geo:"+pmap1+","+pmap2+"?q=Museum");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }

        } else if (id == R.id.nav_tankstelle) {

            // Same geo search, with the query "Tankstellen".
            Uri gmmIntentUri = Uri.parse("geo:"+pmap1+","+pmap2+"?q=Tankstellen");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }

        } else if (id == R.id.nav_parkplatz) {

            // Same geo search, with the query "Parken".
            Uri gmmIntentUri = Uri.parse("geo:"+pmap1+","+pmap2+"?q=Parken");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        }

        // The drawer closes after any item, including unmatched ones. Returning true marks the
        // item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private class Operation extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... url) {

            String page = getIntent().getStringExtra("positionpage");
            if(page != null && !page.trim().equals("") && page != "null" && page != "0") {
            }
            String bs = getIntent().getStringExtra("positionbs");
            if(bs != null && !bs.trim().equals("") && bs != "null" && bs != "0") {
            }
            String cp = getIntent().getStringExtra("positioncp");
            if(cp != null && !cp.trim().equals("")) {
            }
            // The event id chosen on the list screen. It is sent as the pid parameter.
            String selectedid = getIntent().getStringExtra("selectedid");

            //--- Option CP

            try {
                // The cp value here is the fixed "10", not the "positioncp" extra read above.
                data1 = URLEncoder.encode("cp", "UTF-8") + "=" +
                        URLEncoder.encode("10", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //--- Option PID

            try {
                data2    =   URLEncoder.encode("pid", "UTF-8") + "=" +
                        URLEncoder.encode(selectedid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // For selectedid "42" the body becomes "cp=10&pid=42".
            data = data1+"&"+data2;

            Uri fetch_build = Uri.parse(url[0]).buildUpon().build();

            try {

                URL url1 = new URL(fetch_build.toString());
                HttpURLConnection con = (HttpURLConnection) url1.openConnection();
                // Output must be enabled before getOutputStream so the form body can be written.
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept-Language", "UTF-8");

                OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream());
                os.write(data);
                os.close();

                StringBuilder sb = new StringBuilder();
                // The status is not checked. An error status makes getInputStream throw an
                // IOException, leaving result as "".
                con.getResponseCode();

                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

                String line = null;
                while ((line = br.readLine()) != null) {
                    // readLine drops line terminators, so each line gets a newline back.
                    sb.append(line + "\n");
                }
                br.close();

                System.out.println("" + sb.toString());
                result=sb.toString();

            }  catch (IOException e) {
                e.printStackTrace();

            }

            return result;
        }


        protected void onProgressUpdate(Integer... progress) {
        }
        @Override
        protected void onPostExecute(String result) {

            try {
                // An empty response or non-array text throws JSONException. The catch below then
                // skips all view updates.
                JSONArray jArray = new JSONArray(result);

                // Each element overwrites the same fields, so the values shown come from the last
                // element. An empty array leaves them null, and every text view below is then
                // hidden.
                for(int i=0;i<jArray.length();i++){

                    json_data = jArray.getJSONObject(i);

                    // get() throws on any missing key, which aborts the rest of this method's view
                    // updates.
                    pid = json_data.get("id").toString();
                    port = json_data.get("ort").toString();
                    pstrasse = json_data.get("strasse").toString();
                    pbezeichnung = json_data.get("bezeichnung").toString();
                    pdatum1 = json_data.get("datum1").toString();
                    pdatum2 = json_data.get("datum2").toString();
                    pzeit1 = json_data.get("zeit1").toString();
                    pzeit2 = json_data.get("zeit2").toString();
                    pmap1 = json_data.get("bmap1").toString();
                    pmap2 = json_data.get("amap2").toString();
                }
                    // Ort

                    if(port != null && !port.trim().equals("") && port != "null") {
                        TextView tx = findViewById(R.id.textViewort);
                        tx.setText(Html.fromHtml(port));
                    }else{
                        TextView tx = findViewById(R.id.textViewort);
                        tx.setVisibility(View.GONE);
                    }

                    // Adresse

                    if(pstrasse != null && !pstrasse.trim().equals("") && pstrasse != "null") {
                        TextView tx = findViewById(R.id.textViewstrasse);
                        tx.setText(Html.fromHtml(pstrasse));
                    }else{
                        TextView tx = findViewById(R.id.textViewstrasse);
                        tx.setVisibility(View.GONE);
                    }

                    // Datum1

                    if(pdatum1 != null && !pdatum1.trim().equals("") && pdatum1 != "null") {
                        TextView tx = findViewById(R.id.textViewdatum1);
                        tx.setText(Html.fromHtml(pdatum1));
                    }else{
                        TextView tx = findViewById(R.id.textViewdatum1);
                        tx.setVisibility(View.GONE);
                    }

                // Datum2

                if(pdatum2 != null && !pdatum2.trim().equals("") && pdatum2 != "null") {
                    TextView tx = findViewById(R.id.textViewdatum2);
                    tx.setText(Html.fromHtml(pdatum2));
                }else{
                    TextView tx = findViewById(R.id.textViewdatum2);
                    tx.setVisibility(View.GONE);
                }

                // Zeit1

                if(pzeit1 != null && !pzeit1.trim().equals("") && pzeit1 != "null") {
                    TextView tx = findViewById(R.id.textViewzeit1);
                    tx.setText(Html.fromHtml(pzeit1));
                }else{
                    TextView tx = findViewById(R.id.textViewzeit1);
                    tx.setVisibility(View.GONE);
                }

                // Zeit2

                if(pzeit2 != null && !pzeit2.trim().equals("") && pzeit2 != "null") {
                    TextView tx = findViewById(R.id.textViewzeit2);
                    tx.setText(Html.fromHtml(pzeit2));
                }else{
                    TextView tx = findViewById(R.id.textViewzeit2);
                    tx.setVisibility(View.GONE);
                }
                // Bezeichnung

                if(pbezeichnung != null && !pbezeichnung.trim().equals("") && pbezeichnung != "null") {
                    TextView tx = findViewById(R.id.textViewbezeichnung);
                    tx.setText(Html.fromHtml(pbezeichnung));
                }else{
                    TextView tx = findViewById(R.id.textViewbezeichnung);
                    tx.setVisibility(View.GONE);
                }

                    // Google-Map

                    if(pgooglemaps1 != null && !pgooglemaps1.trim().equals("") && pgooglemaps1 != "null") {

                        WebView myWebViewgooglemaps1 = findViewById(R.id.webViewgooglemaps1);
                        // JavaScript is enabled for the map page loaded into this view.
                        myWebViewgooglemaps1.getSettings().setJavaScriptEnabled(true);

                        // Masks the screen-size bits of screenLayout. Both branches load the same
                        // page, with pid appended as the id parameter.
                        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
                        {
                            myWebViewgooglemaps1.loadUrl("http://veranstaltung.example/Maps.php?id= "+pid);
                        } else {
                            myWebViewgooglemaps1.loadUrl("http://veranstaltung.example/Maps.php?id= "+pid);
                        }

                        //Maps vergrößern

                        TextView tx = findViewById(R.id.textViewgmapshelp3);
                        // Turns the help text into a tap target that opens the enlarged map.
                        tx.setText(Html.fromHtml("maps vergrößern"));

                        tx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                final Dialog dialogmaps = new Dialog(Veranstaltung_InfoActivity.this);
                                dialogmaps.getWindow();
                                // requestWindowFeature must come before setContentView, because
                                // window features cannot be requested once content has been added.
                                dialogmaps.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogmaps.setContentView(R.layout.mapsdialog);
                                dialogmaps.setCancelable(true);
                                // The dialog closes on back or on a touch outside it, as well as
                                // through the button.
                                dialogmaps.setCanceledOnTouchOutside(true);

                                WebView myWebViewmaps = dialogmaps.findViewById(R.id.webViewmapsdialog);
                                // A transparent WebView background lets the dialog layout show
                                // behind the map.
                                myWebViewmaps.setBackgroundColor(Color.TRANSPARENT);

                                WebSettings webSettingsmaps = myWebViewmaps.getSettings();
                                webSettingsmaps.setJavaScriptEnabled(true);
                                // The extra popupmaps=ok parameter requests the dialog variant of
                                // the map page for the same pid.
                                myWebViewmaps.loadUrl("http://veranstaltung.example/Maps.php?id= "+pid+"&popupmaps=ok");

                                //Button abbrechen
                                Button button = dialogmaps.findViewById(R.id.buttondialogmaps);
                                button.setOnClickListener (new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // cancel dismisses the dialog as well.
                                        dialogmaps.cancel();
                                    }
                                });

                                dialogmaps.show();
                            }
                        });

                    }else{
                        // The embedded map is hidden when no map flag is set.
                        WebView myWebViewgooglemaps1 = findViewById(R.id.webViewgooglemaps1);
                        myWebViewgooglemaps1.setVisibility(View.GONE);
                    }
            }catch (JSONException e){
            }

            // Runs after both success and a caught JSONException, so the progress view is always
            // removed.
            pb.setVisibility(View.GONE);
        }

    }

}
