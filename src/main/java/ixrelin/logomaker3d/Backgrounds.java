/*
 * Builds a row of equal-width tappable tiles, one per background drawable, and hands the tapped
 * tile's drawable id back as the activity result. The same tap sets a static flag telling whether
 * the transparent tile was the one chosen. Because the flag is static, it outlives this activity
 * and is read through isTransparentSelected.
 */
package ixrelin.logomaker3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the canvas backgrounds. A tap returns that drawable's id under Constants.BACKGROUND_ID;
 * b_t stands for a transparent background, which saveBitmap honours.
 */
public class Backgrounds extends Activity implements View.OnClickListener {
    private static final int[] BACKGROUNDS = {R.drawable.b_red, R.drawable.b_blue, R.drawable.b_green, R.drawable.b_t};
    /**
     * Starts false, and only a tap in onClick changes it.
     */
    private static boolean transparentSelected = false;

    public static boolean isTransparentSelected() {
        return transparentSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        for (int id : BACKGROUNDS) {
            ImageView view = new ImageView(this);
            view.setImageResource(id);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag carries the drawable id to onClick, which only receives the view.
            view.setTag(id);
            view.setOnClickListener(this);
            // Width 0 with weight 1 gives each of the four tiles an equal share of the row; the
            // height is a fixed 150 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 150, 1);
            params.leftMargin = 20;
            layout.addView(view, params);
        }
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        int backgroundId = (Integer) view.getTag();
        transparentSelected = backgroundId == R.drawable.b_t;
        setResult(RESULT_OK, new Intent().putExtra(Constants.BACKGROUND_ID, backgroundId));
        finish();
    }
}
