/*
 * Shows the details of one sight fetched from a server by the id in the "selectedid" extra.
 * onCreate wires the toolbar, a contact Snackbar button and the navigation drawer, then starts
 * Operation, which POSTs form fields in the background and returns the response body as a string.
 * On the UI thread onPostExecute parses it as a JSON array, stores each element's values in the
 * activity's fields, and fills or hides the image, text and map views. The drawer actions read the
 * coordinates pmap1 and pmap2, so they depend on onPostExecute having run; before that those
 * fields are null.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import it.sephiroth.android.library.picasso.Picasso;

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

public class Sehenswert_InfoActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private ProgressDialog progressDialog;
    private static final Object Activity = "";
    /**
     * pgooglemaps1 starts as "1" and is not reassigned in this class, so onPostExecute always
     * takes the map branch.
     */
    String pgooglemaps1="1";
    List valueListimage = new ArrayList();

    private static final String TAG_NAME = "name";
    private static final String TAG_NID = "nid";
    private ProgressBar pb;
    String data, data2, data1;
    InputStream is = null;
    JSONObject json_data;
    ArrayList<String> results = new ArrayList<String>();
    /**
     * result starts empty and is only replaced on a successful read, so a failed request hands ""
     * to onPostExecute, where new JSONArray("") throws and nothing is filled in.
     */
    String result = "";
    private WebView webView;
    /**
     * These hold the values of the last element parsed by onPostExecute and are read later by the
     * drawer actions and the map dialog.
     */
    String pid, pgeo, port, pstrasse, pbezeichnung, pbeschreibung, pbild1, pbild2, pbild3, pmap1, pmap2, pdatum1,pdatum2,pzeit1,pzeit2;
    private LinearLayout linearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sehenswert__info);
        linearLayout = findViewById(R.id.linearLayout1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing a null listener to setAction leaves the Snackbar without an action
                // button, so it only shows the contact text for a long duration.
                Snackbar.make(view, "kontakt@sehenswert.example", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Operation runs doInBackground off the main thread and delivers its result to
        // onPostExecute on the main thread, where the views are filled.
        new Operation().execute("http://sehenswert.example/sv_sehen_app.php");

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


        int id = item.getItemId();
        // Each branch uses pmap1 and pmap2 as latitude and longitude; the route entry passes them
        // to MapsActivity as extras, the others open a geo search near that point.
        if (id == R.id.nav_route) {
            Intent in = new Intent(Sehenswert_InfoActivity.this, MapsActivity.class);
            in.putExtra("positionlat", pmap1);
            in.putExtra("positionlng", pmap2);

            startActivity(in);

        } else if (id == R.id.nav_restaurants) {
            // Builds a URI like "geo:52.5,13.4?q=Restaurants" and limits the intent to the Google
            // Maps app; resolveActivity returns null when no installed app can handle it, and then
            // nothing is started.
            String geo = "geo:" + pmap1 + "," + pmap2 + "?q=Restaurants";
            Uri gmmIntentUri = Uri.parse(geo);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        } else if (id == R.id.nav_museum) {
            String geo = "geo:" + pmap1 + "," + pmap2 + "?q=Museum";
            Uri gmmIntentUri = Uri.parse(geo);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        } else if (id == R.id.nav_tankstelle) {
            String geo = "geo:" + pmap1 + "," + pmap2 + "?q=Tankstellen";
            Uri gmmIntentUri = Uri.parse(geo);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        } else if (id == R.id.nav_parkplatz) {
            String geo = "geo:" + pmap1 + "," + pmap2 + "?q=Parken";
            Uri gmmIntentUri = Uri.parse(geo);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }

        }


        // The drawer is closed for every item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Posts the selected id to the server and shows the returned details.
    private class Operation extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... url) {
            // selectedid must be in the launching intent: URLEncoder.encode throws
            // NullPointerException on null, and only UnsupportedEncodingException is caught here.
            String selectedid = getIntent().getStringExtra("selectedid");
            try {
                // UTF-8 is a charset every Java platform must support, so these catch blocks are
                // not expected to run; if one did, its part would stay null and be joined as
                // "null".
                data1 = URLEncoder.encode("cp", "UTF-8") + "=" + URLEncoder.encode("10", "UTF-8");

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            try {
                data2 = URLEncoder.encode("pid", "UTF-8") + "=" + URLEncoder.encode(selectedid, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // Joins the encoded pairs with "&" as a form-encoded body, e.g. "cp=10&pid=42" for
            // selectedid "42".
            data = data1 + "&" + data2;
            final String myUrlString = "http://sehenswert.example/sv_sehen_app.php";
            Uri fetch_build = Uri.parse(myUrlString).buildUpon().build();

            try {

                URL destUrl = new URL(fetch_build.toString());

                HttpURLConnection con = (HttpURLConnection) destUrl.openConnection();

                // setDoOutput(true) lets the connection send a request body, and the writer is
                // closed before reading so the whole body is sent first.
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept-Language", "UTF-8");
                OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream());
                os.write(data);
                os.close();
                StringBuilder sb = new StringBuilder();
                // getInputStream throws IOException for error status codes, which the catch below
                // handles, leaving result unchanged.
                con.getResponseCode();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Each line gets a trailing newline back, since readLine strips line
                    // terminators.
                    sb.append(line + "\n");
                }
                br.close();
                System.out.println("" + sb.toString());
                result = sb.toString();

            } catch (IOException e) {

                e.printStackTrace();
            }
            return result;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(String result) {
            try {
                // A JSONException from parsing or from any missing key ends the loop and is
                // swallowed by the empty catch, so views not yet reached keep their layout
                // defaults.
                JSONArray jArray = new JSONArray(result);
                // Every element overwrites the same fields and views, so with several elements the
                // last one wins, and a view hidden for an earlier element is not shown again.
                for (int i = 0; i < jArray.length(); i++) {
                    json_data = jArray.getJSONObject(i);
                    // get(...).toString() turns JSON null into the text "null" and numbers into
                    // their decimal form, so every field ends up a non-null String.
                    pid = json_data.get("id").toString();
                    port = json_data.get("ort").toString();
                    pstrasse = json_data.get("strasse").toString();
                    pbezeichnung = json_data.get("bezeichnung").toString();
                    pbeschreibung = json_data.get("beschreibung").toString();
                    pdatum1 = json_data.get("datum1").toString();
                    pdatum2 = json_data.get("datum2").toString();
                    pzeit1 = json_data.get("zeit1").toString();
                    pzeit2 = json_data.get("zeit2").toString();
                    pgeo = json_data.get("geo").toString();
                    pmap1 = json_data.get("map1").toString();
                    pmap2 = json_data.get("map2").toString();
                    pbild1 = json_data.get("bild1").toString();
                    pbild2 = json_data.get("bild2").toString();
                    pbild3 = json_data.get("bild3").toString();

                    // An image is loaded with Picasso only when its URL passes the three checks;
                    // otherwise its ImageView is removed from the layout with GONE.
                    if ((pbild1 != null) && (!pbild1.trim().equals("")) && (pbild1 != "null")) {

                        ImageView iv1 = findViewById(R.id.imageView11);
                        Picasso.with(Sehenswert_InfoActivity.this).load(pbild1).into(iv1);
                    } else {
                        ImageView iv1 = findViewById(R.id.imageView11);
                        iv1.setVisibility(View.GONE);

                    }
                    if ((pbild2 != null) && (!pbild2.trim().equals("")) && (pbild2 != "null")) {

                        ImageView iv2 = findViewById(R.id.imageView12);
                        Picasso.with(Sehenswert_InfoActivity.this).load(pbild2).into(iv2);
                    } else {
                        ImageView iv2 = findViewById(R.id.imageView12);
                        iv2.setVisibility(View.GONE);
                    }
                    if ((pbild3 != null) && (!pbild3.trim().equals("")) && (pbild3 != "null")) {

                        ImageView iv3 = findViewById(R.id.imageView13);
                        Picasso.with(Sehenswert_InfoActivity.this).load(pbild3).into(iv3);
                    } else {
                        ImageView iv3 = findViewById(R.id.imageView13);
                        iv3.setVisibility(View.GONE);
                    }


                    if ((pbezeichnung != null) && (!pbezeichnung.trim().equals("")) && (pbezeichnung != "null")) {
                        TextView bezeichnung = findViewById(R.id.textViewbezeichnung);
                        // Html.fromHtml renders markup in the server text, so tags like <b> show
                        // as formatting instead of raw text.
                        bezeichnung.setText(Html.fromHtml(pbezeichnung));
                    } else {
                        TextView bezeichnung = findViewById(R.id.textViewbezeichnung);
                        bezeichnung.setVisibility(View.GONE);
                    }


                    if ((pbeschreibung != null) && (!pbeschreibung.trim().equals("")) && (pbeschreibung != "null")) {
                        TextView beschreibung = findViewById(R.id.textViewbeschreibung);
                        beschreibung.setText(Html.fromHtml(pbeschreibung));
                    } else {
                        TextView beschreibung = findViewById(R.id.textViewbeschreibung);
                        beschreibung.setVisibility(View.GONE);

                    }
                    // Google Maps
                    if ((pgooglemaps1 != null) && (!pgooglemaps1.trim().equals("")) && (pgooglemaps1 != "null")) {
                        WebView myWebViewgooglemaps1 = findViewById(R.id.webViewgooglemaps1);
                        // JavaScript is enabled before loadUrl so that scripts on the loaded page
                        // can run.
                        myWebViewgooglemaps1.getSettings().setJavaScriptEnabled(true);
                      // Masks the screen-layout bits down to the size class, which is then
                      // compared with SCREENLAYOUT_SIZE_LARGE.
                      int screenSize = Sehenswert_InfoActivity.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                        if (screenSize ==       Configuration.SCREENLAYOUT_SIZE_LARGE) {
                            // The map page address is formed by appending pid to the query, so it
                            // depends on the id parsed just above.
                            myWebViewgooglemaps1.loadUrl("http://sehenswert.example/Maps2.php?id= " + pid);

                      }

                        else {

                            myWebViewgooglemaps1.loadUrl("http://sehenswert.example/Maps2.php?id= " + pid);
                        }
                            TextView dialogLink = findViewById(R.id.textViewgmapshelp3);


                       dialogLink.setText(Html.fromHtml("maps vergrößern"));


                            // A new listener replaces the previous one on each loop pass, and a
                            // new Dialog is built on every tap.
                            dialogLink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    final Dialog dialogmaps = new Dialog(Sehenswert_InfoActivity.this);
                                    dialogmaps.getWindow();
                                    // requestWindowFeature has to come before setContentView,
                                    // otherwise Android throws an AndroidRuntimeException.
                                    dialogmaps.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogmaps.setContentView(R.layout.mapsdialog);
                                    // The dialog closes on back, on a tap outside it, or through
                                    // its button, which calls cancel.
                                    dialogmaps.setCancelable(true);
                                    dialogmaps.setCanceledOnTouchOutside(true);
                                    WebView myWebViewmaps = dialogmaps.findViewById(R.id.webViewmapsdialog);
                                    myWebViewmaps.setBackgroundColor(Color.TRANSPARENT);
                                    WebSettings webSettingsmaps = myWebViewmaps.getSettings();
                                    webSettingsmaps.setJavaScriptEnabled(true);


                                    // The popup loads the same map page as the inline view with
                                    // "&popupmaps=ok" added.
                                    myWebViewmaps.loadUrl("http://sehenswert.example/Maps2.php?id= " + pid + "&popupmaps=ok");

                                    Button button = dialogmaps.findViewById(R.id.buttondialogmaps);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogmaps.cancel();
                                        }
                                    });
                                    dialogmaps.show();
                                }
                            });

                    } else {
                        WebView myWebViewgooglemaps1 = findViewById(R.id.webViewgooglemaps1);
                        myWebViewgooglemaps1.setVisibility(View.GONE);

                    }

                }
            } catch (JSONException e1) {

            }
            // This runs after the catch, so linearLayout is hidden whether or not the response
            // parsed.
            linearLayout.setVisibility(View.GONE);
        }
    }

}
