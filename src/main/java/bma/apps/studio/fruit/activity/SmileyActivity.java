/*
 * Shows one category grid at a time, chosen by eight equal tabs built in code. showCategory swaps
 * the grid's adapter and records the category, and a tap on a smiley ends the screen with that
 * category and position as its result.
 */
package bma.apps.studio.fruit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bma.apps.studio.fruit.utils.FrameResources;
import bma.apps.studio.leaf.R;

/**
 * The sticker picker: eight smiley categories, "1" to "8". A tap returns the category as
 * CATAGORY_NAME and the smiley's place in it as SELECT_SMILEY_POSITION.
 */
public class SmileyActivity extends AppCompatActivity {

    /**
     * The same arrays as FrameResources, in tab order, so CATEGORIES[n] is category n + 1.
     */
    private static final Integer[][] CATEGORIES = {FrameResources.smileySet1, FrameResources.smileySet2,
            FrameResources.smileySet3, FrameResources.smileySet4, FrameResources.smileySet5,
            FrameResources.smileySet6, FrameResources.smileySet7, FrameResources.smileySet8};

    private GridView smileyGrid;
    /**
     * Zero-based index of the shown category, read when a smiley is tapped.
     */
    private int category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smiley);
        smileyGrid = (GridView) findViewById(R.id.grid_smiley);
        LinearLayout tabs = (LinearLayout) findViewById(R.id.layout_smiley_categories);
        for (int i = 0; i < CATEGORIES.length; i++) {
            Button tab = new Button(this);
            tab.setText(String.valueOf(i + 1));
            // A final copy is needed because the anonymous listener can only capture a final or
            // effectively final local, and each tab then keeps its own index.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(position);
                }
            });
            // Width 0 with weight 1 gives the eight tabs equal shares of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        smileyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The third tab gives "3", and position is the index within that category's array.
                result.putExtra("CATAGORY_NAME", String.valueOf(category + 1));
                result.putExtra("SELECT_SMILEY_POSITION", position);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        showCategory(0);
    }

    private void showCategory(int position) {
        category = position;
        // getView builds its own ImageView, so the layout resource 0 is not used for the grid
        // cells.
        smileyGrid.setAdapter(new ArrayAdapter<Integer>(this, 0, CATEGORIES[position]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused and only its image is reset.
                ImageView view = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                view.setImageResource(getItem(position));
                return view;
            }
        });
    }
}
