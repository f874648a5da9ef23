/*
 * Shows up to four pictures for one entry chosen by the intent's "selectedid" extra. onCreate sets
 * a title suffix for a fixed set of ids, shows the progress layout and starts Operation. Operation
 * POSTs a fixed cp value and the id to a server script and parses the JSON array it returns. From
 * the last row of that array it takes the picture URLs bild1 to bild4 and hands each to its own
 * task, Neu1Operation to Neu4Operation, which downloads and decodes one bitmap into imageView1 to
 * imageView4. The tasks pass data through the activity's fields, so the id must be set before
 * Operation runs and the URLs before the picture tasks start.
 */
package de.drarorio.a33_veranstaltung;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bilder_infoActivity extends AppCompatActivity {

    private ImageView imageView;

    final String scripturlstring = "http://server.example/test1.php";
    String data,data1,data2;
    private WebView webView;
    /**
     * Set once in onCreate from the intent and read later on Operation's background thread to
     * build the request body.
     */
    String selectedid;
    /**
     * Filled by Operation.onPostExecute from the reply. Each later row overwrites the earlier one,
     * so these hold the last row's values, and they stay null when the array is empty.
     */
    String pid,pbild1,pbild2,pbild3,pbild4,pdatum2;
    JSONObject json_data;
    List valueListimage = new ArrayList();
    InputStream is=null;
    ArrayList<String> results = new ArrayList<String>();
    /**
     * Kept between calls: when the request fails with an IOException, doInBackground returns this
     * unchanged, which is "" on the first run and then fails JSON parsing.
     */
    String result="";
    private ProgressDialog progressDialog;
    private LinearLayout pb;
    private static final String TAG_NID = "nid";
    private static final String TAG_NAME = "name";
    public static final String URL = "http://homepage.example/kachel/Nuss1.png";
    private String path="http://images.example/suns.jpg";
    public static final ImageView FindViewById= null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilder_info);


        // The layout starts visible and stays so until the last picture task completes, or until
        // the entry's row fails to parse.
        pb=findViewById(R.id.progress);
        pb.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);


        // Required extra: trim() is called on it with no null check, so an intent without
        // "selectedid" ends onCreate with a NullPointerException.
        selectedid=getIntent().getStringExtra("selectedid");
        // Each id is compared after trimming, so " 9" also matches; ids outside these eight leave
        // the title text as the layout defines it.
        if (selectedid.trim().equals("3")){
            TextView tv = findViewById(R.id.titlebartv3);
            tv.setText(" - Sanssouci-Weinterrassen");
        }
        if (selectedid.trim().equals("9")) {
            TextView tv = findViewById(R.id.titlebartv3);
            tv.setText(" - Kyffh\u00fcserdenkmal(Barbarossa)");
        }
        if (selectedid.trim().equals("10")) {
            TextView tv = findViewById(R.id.titlebartv3);
            tv.setText(" - V\u00f6lkerschlachtdenkmal");
        }
        if (selectedid.trim().equals("15")) {
            TextView tv = findViewById(R.id.titlebartv3);
            tv.setText(" - Dresden");
        }
        if (selectedid.trim().equals("21")) {
            TextView tv = findViewById(R.id.titlebartv3);
            tv.setText(" - Berlin");
        }
        if (selectedid.trim().equals("41")) {
            TextView tv = findViewById(R.id.titlebartv3);
            tv.setText(" - Leipzig");
        }
        if (selectedid.trim().equals("42")) {
            TextView tv = findViewById(R.id.titlebartv3);
            tv.setText(" - Chemnitz");
        }
        if (selectedid.trim().equals("46")) {
            TextView tv = findViewById(R.id.titlebartv3);
            tv.setText(" - G\u00f6rlitz");
        }

        final String fetchurlstring = "http://server.example/sv_sehen_app.php";
        // The URL argument is not read; Operation builds its request target from its own constant.
        new Operation().execute(fetchurlstring);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bilder_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }





    private class Operation extends AsyncTask<String, Void, String> {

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

            if (cp != null && !cp.trim().equals(""))
            {

            }

            try
            {
                // Whatever positioncp held is discarded here, so cp is always sent as 11.
                cp="11";
                data1 = URLEncoder.encode("cp", "UTF-8") + "="
                        +URLEncoder.encode(cp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try
            {

                // selectedid is sent untrimmed. For "9" the body becomes "cp=11&pid=9".
                data2 = URLEncoder.encode("pid", "UTF-8") + "="
                        +URLEncoder.encode(selectedid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //Feld-off-pid
            data=data1+"&"+data2;



            final String fetch_url = "http://server.example/sv_sehen_app.php";
            // Parsing and rebuilding with no changes yields the same address; nothing goes into
            // the query string, the form data travels in the POST body.
            Uri fetch_build = Uri.parse(fetch_url)
                    .buildUpon()
                    .build();
            try{
                URL url2=new URL(fetch_build.toString());
                HttpURLConnection con=(HttpURLConnection)url2.openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept-Language", "UTF-8");
                // The writer uses the platform default charset, but URLEncoder output is plain
                // ASCII, so the bytes sent do not depend on it.
                OutputStreamWriter os=new OutputStreamWriter(con.getOutputStream());
                os.write(data);
                os.close();
                StringBuilder sb = new StringBuilder();
                // Asking for the status code sends the request and waits for the reply. An error
                // status of 400 or above makes getInputStream throw an IOException, which the
                // catch below handles.
                con.getResponseCode();

                BufferedReader br=new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

                String line = null;

                while ((line = br.readLine()) != null) {

                    // readLine strips line breaks, so each line gets "\n" back; a CRLF reply ends
                    // up with LF only.
                    sb.append(line + "\n");

                }

                br.close();
                System.out.println("" + sb.toString());
                result=sb.toString();


            } catch(IOException e){
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                //Connect with the JSON Array using our defined array
                JSONArray jArray = new JSONArray(result);

                // Every row writes to the same fields, so only the last row's pictures are used.
                // With an empty array the loop does nothing and all four URLs stay null.
                for(int i=0;i<jArray.length();i++)
                {
                    json_data = jArray.getJSONObject(i);
                    // get() throws JSONException when a key is missing, which skips the picture
                    // tasks and hides the layout in the catch below.
                    pid = json_data.get("id").toString();
                    pbild1 = json_data.get("bild1").toString();
                    pbild2 = json_data.get("bild2").toString();
                    pbild3 = json_data.get("bild3").toString();
                    pbild4 = json_data.get("bild4").toString();
                }

                // execute() queues these on AsyncTask's default serial executor, so they run one
                // after another in this order and Neu4Operation finishes last. A null URL makes
                // new URL throw inside its task, which then yields no bitmap.
                new Neu1Operation().execute(pbild1);
                new Neu2Operation().execute(pbild2);
                new Neu3Operation().execute(pbild3);
                new Neu4Operation().execute(pbild4);



            } catch (JSONException e) {

                Log.e("", "Error parsing data " + e.toString());
                pb.setVisibility(View.GONE);

            }
        }

        protected void onProgressUpdate(Integer... values) {
            pb.setVisibility(View.GONE);
        }
    }

    private class Neu1Operation extends AsyncTask<String, Integer, Bitmap>  {


        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                // Any failure here, such as a null or malformed URL, a network error or a status
                // other than 200, is caught below and gives null, which onPostExecute treats as no
                // picture.
                URL url = new URL(params[0]);
                HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
                if(httpCon.getResponseCode()!=HttpURLConnection.HTTP_OK)
                    throw new Exception("Failed to connect");
                InputStream is = httpCon.getInputStream();
                // decodeStream returns null for data it cannot decode as an image, with the same
                // effect as a failed download.
                return BitmapFactory.decodeStream(is);
            }
            catch (Exception e) {
                return null;
            }
        }



        @Override
        protected void onPostExecute(Bitmap img) {

            ImageView iv = findViewById(R.id.imageView1);
            // When the download failed, the view keeps whatever it already shows.
            if (iv != null && img != null) {
                iv.setImageBitmap(img);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pb.setVisibility(pb.GONE);
        }

    }

    private class Neu2Operation extends AsyncTask<String, Integer, Bitmap>  {


        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);
                HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
                if(httpCon.getResponseCode()!=HttpURLConnection.HTTP_OK)
                    throw new Exception("Failed to connect");
                InputStream is = httpCon.getInputStream();
                return BitmapFactory.decodeStream(is);
            }
            catch (Exception e) {
                return null;
            }
        }



        @Override
        protected void onPostExecute(Bitmap img) {

            // Same flow as Neu1Operation, for the second URL and imageView2.
            ImageView iv = findViewById(R.id.imageView2);
            if (iv != null && img != null) {
                iv.setImageBitmap(img);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pb.setVisibility(pb.GONE);
        }

    }

    private class Neu3Operation extends AsyncTask<String, Integer, Bitmap>  {


        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);
                HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
                if(httpCon.getResponseCode()!=HttpURLConnection.HTTP_OK)
                    throw new Exception("Failed to connect");
                InputStream is = httpCon.getInputStream();
                return BitmapFactory.decodeStream(is);
            }
            catch (Exception e) {
                return null;
            }
        }



        @Override
        protected void onPostExecute(Bitmap img) {

            // Same flow as Neu1Operation, for the third URL and imageView3.
            ImageView iv = findViewById(R.id.imageView3);
            if (iv != null && img != null) {
                iv.setImageBitmap(img);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pb.setVisibility(pb.GONE);
        }

    }

    private class Neu4Operation extends AsyncTask<String, Integer, Bitmap>  {


        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);
                HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
                if(httpCon.getResponseCode()!=HttpURLConnection.HTTP_OK)
                    throw new Exception("Failed to connect");
                InputStream is = httpCon.getInputStream();
                return BitmapFactory.decodeStream(is);
            }
            catch (Exception e) {
                return null;
            }
        }



        @Override
        protected void onPostExecute(Bitmap img) {

            // Same flow as Neu1Operation, for the fourth URL and imageView4.
            ImageView iv = findViewById(R.id.imageView4);
            if (iv != null && img != null) {
                iv.setImageBitmap(img);
            }
            // If the JSON fails to parse, no picture task starts and Operation hides the layout.
            pb.setVisibility(pb.GONE);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pb.setVisibility(pb.GONE);
        }

    }


    public class ImageDownloader {
        /**
         * Downloads and decodes one image synchronously on the calling thread. It returns null on
         * a malformed URL, an I/O error or data that is not an image, and the finally block closes
         * any stream it opened.
         */
        public Bitmap downloadImage(String downloadUrl) {
            Bitmap bitmap = null;
            InputStream inputStream = null;

            try {
                URL url = new URL(downloadUrl);
                inputStream = url.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }
    }

}
