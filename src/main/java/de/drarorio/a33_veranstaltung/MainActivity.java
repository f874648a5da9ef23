/*
 * Shows a list of labels read from a string array resource and, on a tap, starts the activity at
 * that index of LISTS, passing the category string at the same index of POSITIONCP as
 * "positioncp". The tapped position indexes both arrays, so the resource's entries must line up
 * with them one to one.
 */
package de.drarorio.a33_veranstaltung;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: opens the events, the sights and the picture galleries, each with the category
 * ("positioncp") that its list posts.
 */
public class MainActivity extends ListActivity {
    /**
     * Read by list position: index 0 opens the events list, 1 the sights and 2 the galleries,
     * matching the order of the labels.
     */
    private static final Class<?>[] LISTS = {
            Veranstaltung_ListActivity.class, Sehenswert_ListActivity.class, Bilder_subActivity.class};
    /**
     * Category sent as "positioncp" with the list at the same index; the first two lists share
     * "10".
     */
    private static final String[] POSITIONCP = {"10", "10", "11"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.start_lists)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, LISTS[position]);
        intent.putExtra("positioncp", POSITIONCP[position]);
        startActivity(intent);
    }
}
