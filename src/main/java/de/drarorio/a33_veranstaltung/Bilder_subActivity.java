/*
 * Lists entries fetched from a server script and opens Bilder_infoActivity for the one tapped.
 * onCreate shows the progress layout and starts sub3Operation. sub3Operation POSTs a cp value
 * taken from the "positioncp" extra, parses the JSON array reply, shows each row's text1 in the
 * list and then hides the progress layout. Row ids go into a parallel list in the same order, and
 * the click handler looks one up by position to pass on as "selectedid".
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
import android.widget.ListAdapter;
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

public class Bilder_subActivity extends ListActivity {
    final String scripturlstring = "http://server.example/sv_sehen_app.php";
    String columnOneString;
    String columnTwoString;
    String columnThreeString;
    String bild1String;
    String text1String;
    String data;
    JSONObject json_data;
    InputStream is=null;
    List<String> results = new ArrayList<String>();
    String result="";
    private LinearLayout pb;
    private static final String TAG_NID = "nid";
    private static final String TAG_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilder_sub);

        // The layout stays visible until sub3Operation.onPostExecute ends, whether parsing worked
        // or not.
        pb=findViewById(R.id.progress);
        pb.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        final String fetchurlstring = "http://server.example/sv_sehen_app.php";
        // The URL argument is not read; sub3Operation posts to scripturlstring instead.
        new sub3Operation().execute(fetchurlstring);
    }

    private class sub3Operation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            //********Page
            String page = getIntent().getStringExtra("positionpage");

            if (page != null && !page.trim().equals("") && page != "null" && page != "0")
            {
            }

            //**********BS
            String bs = getIntent().getStringExtra("positionbs");

            if (bs != null && !bs.trim().equals("") && bs != "null" && bs != "0")
            {
            }

            //*********   cp
            String cp = getIntent().getStringExtra("positioncp");

            // A non-blank value is sent as given, without trimming.
            if (cp != null && !cp.trim().equals(""))
            {
            } else {
                cp = "11";
            }

            try
            {
                // A missing or blank "positioncp" was replaced by "11" above. Example body: "cp=11".
                data = URLEncoder.encode("cp", "UTF-8") + "="
                        +URLEncoder.encode(cp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            Uri fetch_build = Uri.parse(scripturlstring)
                    .buildUpon()
                    .build();
            try{
                URL url1=new URL(fetch_build.toString());
                HttpURLConnection con=(HttpURLConnection)url1.openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept-Language", "UTF-8");
                OutputStreamWriter os=new OutputStreamWriter(con.getOutputStream());
                os.write(data);
                os.close();
                StringBuilder sb = new StringBuilder();
                // Forces the request to be sent before the reply is read; an error status makes
                // getInputStream throw an IOException, caught below.
                con.getResponseCode();

                BufferedReader br=new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

                String line = null;

                while ((line = br.readLine()) != null) {

                    sb.append(line + "\n");

                }

                br.close();
                System.out.println("" + sb.toString());
                result=sb.toString();


            } catch(IOException e){
                // On any IOException, result keeps its earlier value, "" on the first run, which
                // fails JSON parsing and leaves the list empty.
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                //Connect with the JSON Array using our defined array
                JSONArray jArray = new JSONArray(result);

                //Define an dynamic array

                List valueList = new ArrayList();
                final List valueListid = new ArrayList();
                List valueListqu = new ArrayList();
                String[] placeimages=new String[jArray.length()];

                // Adds one display map and one id map per row at the same index, so position i in
                // the list matches valueListid.get(i).
                for(int i=0;i<jArray.length();i++)
                {
                    json_data = jArray.getJSONObject(i);
                    columnTwoString = json_data.get("datum1").toString();
                    columnThreeString = json_data.get("id").toString();
                    bild1String = json_data.get("bild1").toString();
                    text1String = json_data.get("text1").toString();

                    HashMap<String, String> map = new HashMap<String, String>();
                    HashMap<String, String> mapid = new HashMap<String, String>();

                    mapid.put(TAG_NID,columnThreeString);
                    map.put(TAG_NID, columnOneString);
                    map.put(TAG_NAME, text1String);
                    valueList.add(map);
                    valueListid.add(mapid);
                }

                // Only the name key is bound, to R.id.ort, so each row shows its text1 value.
                ListAdapter adapter = new SimpleAdapter(Bilder_subActivity.this, valueList,
                        R.layout.bilder_11_sub, new String[] {TAG_NAME },
                        new int[] { R.id.ort });
                setListAdapter(adapter);

                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,

                                            long id) {

                        Intent intent = new Intent(Bilder_subActivity.this,

                                Bilder_infoActivity.class);
                        // SimpleAdapter reports the position as the item id, so this picks the
                        // tapped row's map. Its toString looks like "{nid=9}"; removing the braces
                        // and "nid=" leaves "9".
                        String ss=valueListid.get((int)id).toString().replaceAll("\\{|\\}", "").replaceAll("nid=","");
                        intent.putExtra("selectedid", ss);
                        startActivity(intent);

                    }

                });

            } catch (JSONException e) {

                //Some error occur
            }
            // Placed after the try, so the layout is hidden also when the reply fails to parse.
            pb.setVisibility(View.GONE);
        }

        protected void onProgressUpdate(Integer... values) {

        }
    }

}
