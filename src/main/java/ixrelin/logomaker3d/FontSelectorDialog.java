/*
 * Lists the file names in the assets fonts folder as a plain list and returns the tapped name as
 * the activity result. The fonts array is filled once in onCreate and then indexed by list
 * position in onItemClick, so the list rows and the array stay in step.
 */
package ixrelin.logomaker3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;

/**
 * Lists the shipped fonts. A tap returns that font's name under "FONT", for EditorItems.getFonts.
 */
public class FontSelectorDialog extends Activity implements AdapterView.OnItemClickListener {
    private String[] fonts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            fonts = getAssets().list(EditorItems.FONTS_DIR);
        } catch (IOException e) {
            // When the folder cannot be read, the list is empty, so no row can be tapped and no
            // result is set.
            fonts = new String[0];
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fonts));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("FONT", fonts[position]));
        finish();
    }
}
