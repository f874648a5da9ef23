/*
 * Loads a list of entries from the server and shows each entry's place and description in a list;
 * tapping a row opens Sehenswert_InfoActivity for that entry. onCreate shows the progress view and
 * starts LongOperation. Its background step posts a form-encoded cp value and keeps the raw
 * response in the shared result field. onPostExecute then parses that text as a JSON array, builds
 * the adapter rows and a parallel list of ids, installs the click handler and hides the progress
 * view.
 */
package de.drarorio.a33_veranstaltung;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class Sehenswert_ListActivity extends ListActivity {
    /**
     * Holds the last element parsed in onPostExecute. Later loop steps overwrite it.
     */
    JSONObject json_data;
    private LinearLayout pb;
    InputStream is=null;
    List<String> results = new ArrayList<String>();
    /**
     * Starts as an empty string, so a failed request returns "". JSONArray then throws, the
     * exception is swallowed, and the list stays empty while the progress view is still hidden.
     */
    String result="";
    String data;
    String data1;
    String data2;

    private static final String TAG_NAME = "name";
    private static final String TAG_ORT = "ort";
    private static final String TAG_BEZEICHNUNG = "bezeichnung";
    /**
     * Key for the id maps. The click handler strips the "nid=" prefix that this key produces in
     * Map.toString().
     */
    private static final String TAG_NID = "nid";
    String port,pbezeichnung,columnThreeString;
    String json;
    String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sehenswert__list);

        pb = findViewById(R.id.progress);
        pb.setVisibility(View.GONE);
        // Stays visible until onPostExecute hides it, whatever the outcome of parsing.
        pb.setVisibility(View.VISIBLE);

        // The URL reaches doInBackground as url[0].
        new LongOperation().execute("http://veranstaltung.example/sv_sehen_app.php");
    }

    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {

            String page = getIntent().getStringExtra("positionpage");
            if(page != null && !page.trim().equals("") && page != "null" && page != "0") {
            }
            String bs = getIntent().getStringExtra("positionbs");
            if(bs != null && !bs.trim().equals("") && bs != "null" && bs != "0") {
            }
            // A missing or blank "positioncp" extra falls back to "10".
            String cp = getIntent().getStringExtra("positioncp");
            if(cp != null && !cp.trim().equals("")) {
            } else {
                cp = "10";
            }

            try {
                data1    =   URLEncoder.encode("cp", "UTF-8") + "=" +
                        URLEncoder.encode(cp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                data2    =   URLEncoder.encode("cp", "UTF-8") + "=" +
                        URLEncoder.encode(cp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // With the default cp this yields "cp=10&cp=10".
            data = data1+"&"+data2;

            Uri fetch_build = Uri.parse(url[0]).buildUpon().build();

            try {

                URL url1 = new URL(fetch_build.toString());
                HttpURLConnection con = (HttpURLConnection) url1.openConnection();
                // Output must be enabled before getOutputStream, or the POST body cannot be
                // written.
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept-Language", "UTF-8");

                OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream());
                os.write(data);
                os.close();

                StringBuilder sb = new StringBuilder();
                // The status code is not checked. For error statuses getInputStream throws an
                // IOException, which is caught below and leaves result unchanged.
                con.getResponseCode();
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

                String line = null;
                while ((line = br.readLine()) != null) {
                    // Each line gets a trailing newline because readLine strips line terminators.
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
                // The response must be a top-level JSON array. A missing "ort", "bezeichnung" or
                // "id" key in any element makes get() throw, so no rows are shown.
                JSONArray jArray = new JSONArray(result);

                final List valueList = new ArrayList();
                final List valueListid = new ArrayList();
                String[] id = new String[jArray.length()];
                for(int i=0;i<jArray.length();i++){
                    HashMap<String, String> map = new HashMap<String, String>();
                    HashMap<String, String> mapid = new HashMap<String, String>();

                    json_data = jArray.getJSONObject(i);
                    port = json_data.get(TAG_ORT).toString();
                    pbezeichnung = json_data.get(TAG_BEZEICHNUNG).toString();
                    columnThreeString = json_data.get("id").toString();

                    map.put(TAG_BEZEICHNUNG  ,pbezeichnung);
                    map.put(TAG_ORT  ,port);
                    // The server's "id" is stored under the "nid" key at the same index as its
                    // display row, so position lookups line up.
                    mapid.put(TAG_NID,columnThreeString);
                    valueList.add(map);
                    valueListid.add(mapid);
                }

                // Maps the "ort" value to R.id.ort and "bezeichnung" to R.id.bezeichnung in each
                // row layout.
                SimpleAdapter sa = new SimpleAdapter(
                        Sehenswert_ListActivity.this ,
                        valueList,
                        R.layout.sehenswert_33_sub,
                        new String[] {"ort", "bezeichnung"},
                        new int[] {R.id.ort, R.id.bezeichnung});
                setListAdapter(sa);

                ListView lv = getListView();
                lv.setOnItemClickListener (new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

                        Intent intent =new Intent(Sehenswert_ListActivity.this,Sehenswert_InfoActivity.class);
                        // SimpleAdapter reports the position as the item id. For a map {nid=42},
                        // toString gives "{nid=42}", removing the braces gives "nid=42", and
                        // removing "nid=" leaves "42".
                        String ss = (valueListid.get((int) id)).toString();
                        ss = ss.replaceAll("\\{|\\}", "");
                        ss = ss.replaceAll("nid=", "");
                        intent.putExtra("selectedid", ss);
                        startActivity(intent);
                    }
                });
            } catch (JSONException e)
            {
            }

            pb.setVisibility(View.GONE);

        }

    }

}
