/*
 * Fetches a list of events from a web endpoint and shows each event's date, place and label as a
 * row in a list. On creation the activity shows a progress layout and starts a background task.
 * The task POSTs a form-encoded "cp" value taken from the launching intent and returns the
 * response text. On the UI thread, the response is parsed as a JSON array into display rows and a
 * parallel list of ids. The progress layout is then hidden, and tapping a row opens
 * Veranstaltung_InfoActivity with that row's id.
 */
package de.drarorio.a33_veranstaltung;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veranstaltung_ListActivity extends ListActivity {

    InputStream is = null;
    List<String> results = new ArrayList<String>();
    String result = "";
    JSONObject json_data;
    String pdatum, pbezeichnung, port, pid;
    private static final String TAG_NID = "nid";
    private static final String TAG_NAME = "name";
    private static final String TAG_DATUM = "datum";
    private static final String TAG_ORT = "ort";
    private static final String TAG_BEZEICHNUNG = "bezeichnung";
    String data;
    String columnThreeString;
    Button btn;
    private LinearLayout pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veranstaltung__list);

	        // The progress layout stays visible until onPostExecute hides it after the response
	        // has been handled.
	        pb = findViewById(R.id.progress);
            pb.setVisibility(View.GONE);

            pb.setVisibility(View.VISIBLE);

            // AsyncTask runs doInBackground off the main thread and then calls onPostExecute on
            // the UI thread with its return value.
            new LongOperation().execute("http://events.example/sv_fest_app.php");
    }


    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String page = getIntent().getStringExtra("positionpage");
            if (page == null || page.trim().equals("") || page == "null" || page == "0") {}

            String bs = getIntent().getStringExtra("positionbs");
            if (bs == null || bs.trim().equals("") || bs =="null" || bs =="0") {}

            String cp = getIntent().getStringExtra("positioncp");
            // When the "positioncp" extra is absent or blank, it falls back to "10", so the
            // request body becomes "cp=10".
            if (cp == null || cp.trim().equals("")) {cp = "10";}

            try {
               // This builds an application/x-www-form-urlencoded pair. For example, a value of "a
               // b" is sent as "cp=a+b".
               data = URLEncoder.encode("cp", "UTF-8") + "=" + URLEncoder.encode(cp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            Uri.Builder fetch_build = Uri.parse("http://events.example/sv_fest_app.php").buildUpon();

            try {

             URL url = new URL(fetch_build.build().toString());
             HttpURLConnection con = (HttpURLConnection) url.openConnection();
             // Output must be enabled before getOutputStream can be used to write the POST body
             // below.
             con.setDoOutput(true);
             con.setDoInput(true);
             // ouverture connexion
             con.setRequestMethod("POST");
             con.setRequestProperty("Accept-Language", "UTF-8");
             // envoi données
             OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream());
             os.write(data);
             os.close();
             // lecture du résultat
             StringBuilder sb = new StringBuilder();
             // Reading the status code sends the request and reads the response headers. An HTTP
             // error status then makes getInputStream throw an IOException, which is caught below.
             con.getResponseCode();
             BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(),"utf-8"));
             String line;
             while((line = br.readLine()) != null){
               // Each line is re-joined with a newline, which only adds whitespace between JSON
               // tokens.
               sb.append(line).append("\n");
             }
             br.close();
             // Affichage de la version HTML et sauvegarde du Json dans la string "result"
             System.out.println(""+sb.toString());
             result = sb.toString();

            } catch (IOException e) {
             e.printStackTrace();
            }

            // After an IOException, result keeps its earlier value, initially "". An empty string
            // then fails JSON parsing in onPostExecute.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // requête les données de Json
                JSONArray jArray = new JSONArray(result);
                List valueList = new ArrayList<>();
                List valueListid = new ArrayList<>();
                String[] ss1 = new String[jArray.length()];
            // parse du Json
                for(int i=0;i<jArray.length();i++)
                {
                    //HashMap permet d'enregistrer une paire de donnée
                    final HashMap<String, String> map = new HashMap<String, String>();
                    // Ids are kept in their own list at the same index as the display row, so a
                    // row position maps straight to its id.
                    final HashMap<String, String> mapid = new HashMap<String, String>();
                    json_data = jArray.getJSONObject(i);
                    String s1 =" "+ json_data.getString("datum1")+json_data.getString("ort");
                    pdatum = json_data.get("datum1").toString();
                    port = json_data.get("ort").toString();
                    pbezeichnung = json_data.get("bezeichnung").toString();
                    columnThreeString = json_data.get("id").toString();

                    map.put("bezeichnung", pbezeichnung);
                    map.put("ort", port);
                    // The map keys must match the from-array of the SimpleAdapter so that each
                    // value lands in its layout field.
                    map.put("datum", pdatum);
                    mapid.put("nid", columnThreeString);

                    valueList.add(map);
                    valueListid.add(mapid);

                }

                // sa relie datum, ort et bezeichnung aux champs du layout "veranstaltung_22_sub.xml"
                SimpleAdapter sa = new SimpleAdapter(Veranstaltung_ListActivity.this, valueList, R.layout.veranstaltung_22_sub,
                        new String[]{"datum", "ort", "bezeichnung"},
                        new int[]{R.id.datum, R.id.ort, R.id.bezeichnung});


                setListAdapter(sa);
                ListView lv = getListView();

                 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                    	        int position, long id) {

                      Intent intent = new Intent(Veranstaltung_ListActivity.this, Veranstaltung_InfoActivity.class);

                      // For SimpleAdapter the row id equals its position. A single-entry map
                      // prints as "{nid=42}", and stripping the braces and "nid=" leaves "42".
                      String ss = valueListid.get((int)id).toString().replaceAll("\\{|\\}", "").replaceAll("nid=","");
                      intent.putExtra("selectedid",ss);
                      startActivity(intent);

                   }
                 });

                } catch (JSONException e) {
                }

                // This runs after the try block, so the progress layout is hidden whether parsing
                // succeeded or failed.
                pb.setVisibility(View.GONE);

        }

        protected void onProgressUpdate(Integer... values) {
        }

    }
}
