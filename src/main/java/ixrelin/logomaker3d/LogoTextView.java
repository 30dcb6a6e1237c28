package ixrelin.logomaker3d;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One text piece of the logo: the TextView that holds its text and style, and the ImageView that
 * shows it rendered on the canvas.
 */
public class LogoTextView {
    TextView logoText;
    ImageView logoTextImage;

    public LogoTextView(Context context) {
    }
}
