/*
 * Turns a directions response passed in the intent into a list with one row per route step.
 * onCreate reads the JSON string from the "positiondata" extra, substitutes "10" when it is
 * missing or blank, and hands it to route_info on the UI thread. route_info walks
 * routes[0].legs[0].steps, strips HTML from each instruction, runs it through translate for German
 * wording, and binds step number, text, distance text and duration text to the list through a
 * SimpleAdapter. Parse errors are logged, and the list shows only the rows built before the
 * failure.
 */
package de.drarorio.a33_veranstaltung;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Map_infoActivity extends ListActivity {
    private static final String TAG_NAME = "name";
    private static final String TAG_NU = "numer";
    private static final String TAG_METER = "meter";
    private static final String TAG_ZEIT = "zeit";
    /**
     * These fields are overwritten for every step, so after route_info they hold the values of the
     * last step parsed.
     */
    String ausgabe;
    String dinst;
    String ddistance;
    String hdistance;
    String dduration;
    String hduration;
    private ProgressBar pb;
    /**
     * Applies whole-word, case-sensitive replacements in a fixed order, e.g. "Turn right onto Main
     * St" becomes "Biegen Sie rechts auf Main St"; words not listed stay English, and a null
     * argument throws NullPointerException.
     */
    protected static String translate(String instruction) {
        return instruction.replaceAll("\\bTurn\\b", "Biegen Sie")
                .replaceAll("\\bright\\b", "rechts")
                .replaceAll("\\bAt\\b", "Beim")
                .replaceAll("\\bonto\\b", "auf")
                .replaceAll("\\bleft\\b", "links")
                .replaceAll("\\btake\\b", "nehmen Sie")
                .replaceAll("\\bthe\\b", "die")
                .replaceAll("\\btoward\\b", "zu")
                .replaceAll("\\bto\\b", "nach")
                .replaceAll("\\broundabout\\b", "Kreisverkehr")
                .replaceAll("\\bexit\\b", "Ausfahrt")
                .replaceAll("\\bmins\\b", "minuten")
                .replaceAll("\\bramp\\b", "ausfahrt")
                .replaceAll("/", " ")
                .replaceAll("\\b1st\\b", "erste")
                .replaceAll("\\bwest\\b", "West")
                .replaceAll("\\bHead\\b", "Nach")
                .replaceAll("\\bContinue straight\\b", "Fahren Sie geradeaus")
                .replaceAll("\\bon\\b", " ")
                .replaceAll("\\bstay\\b", " ");
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_info);
        pb = findViewById(R.id.progressBar1);
        pb.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);


        String positiondata = getIntent().getStringExtra("positiondata");
   // A fallback of "10" is not a JSON object, so the JSONObject constructor in route_info throws,
   // the exception is logged, and the list is shown empty.
   if (positiondata == null || positiondata.trim().equals("") || positiondata == "null" || positiondata== "0") {
       positiondata= "10";
        }
        route_info(positiondata);

    }

    protected void route_info(final String positiondata) {
        List valueList = new ArrayList();
        try {
            JSONObject json = new JSONObject(positiondata);
            JSONArray jRoutes = json.getJSONArray("routes");
            // Only the first route and its first leg are read; an empty array makes get(0) throw,
            // which the catch below turns into an empty list.
            JSONArray jLegs = ((JSONObject) jRoutes.get(0)).getJSONArray("legs");
            JSONArray jSteps = ((JSONObject) jLegs.get(0)).getJSONArray("steps");

            for (int r = 0; r < jSteps.length(); r++) {
                final HashMap<String, String> map = new HashMap<String, String>();
                JSONObject json_data = (JSONObject) jSteps.get(r);
                // The row number is the zero-based step index, so the first step shows as "0".
                String s = Integer.toString(r);
                this.ddistance = json_data.getJSONObject("distance").getString("text");
                this.hdistance = json_data.getJSONObject("distance").getString("value");
                Integer.parseInt(hdistance);
                this.dduration = json_data.getJSONObject("duration").getString("text");
                this.hduration = json_data.getJSONObject("duration").getString("value");
                // Tags are removed first, then Html.fromHtml decodes remaining entities such as
                // &amp; before the text is translated.
                String instruction = json_data.getString("html_instructions").replaceAll("<(.*?)*>", "");
                this.dinst = Html.fromHtml(instruction).toString();
                this.ausgabe = translate(dinst);
                map.put(TAG_NU, s);
                map.put(TAG_NAME, ausgabe);
                map.put(TAG_METER, ddistance);
                map.put(TAG_ZEIT, dduration);
                valueList.add(map);

            }

        } catch (Exception e) {
            Log.d("ParserTask", e.toString());
            e.printStackTrace();
        }
        // Runs after the catch, so the progress bar is hidden and an adapter is set even when
        // parsing failed.
        pb.setVisibility(View.GONE);
        // Keys and view ids pair up by position: step number to R.id.name, instruction to
        // R.id.plz, distance text to R.id.ort and duration text to R.id.region.
        SimpleAdapter sa = new SimpleAdapter(this, valueList, R.layout.map_info, new String[]{TAG_NU, TAG_NAME, TAG_METER, TAG_ZEIT}, new int[]{R.id.name, R.id.plz, R.id.ort, R.id.region});

        setListAdapter(sa);
    }

}
