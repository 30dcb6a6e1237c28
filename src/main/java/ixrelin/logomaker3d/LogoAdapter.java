/*
 * Feeds a ViewPager one page per file in the logos folder of external storage, each page being an
 * ImageView that decodes its file. The folder is read and sorted once, in the constructor, so
 * files saved after that appear only in a newly built adapter. getCurrentImage maps a pager
 * position back to its file.
 */
package ixrelin.logomaker3d;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * One page per logo that MainActivity saved under Constants.LOGOS_FOLDER, oldest first.
 */
public class LogoAdapter extends PagerAdapter {
    private final Context context;
    private final File[] logos;

    public LogoAdapter(Context context) {
        this.context = context;
        File[] files = new File(Environment.getExternalStorageDirectory(), Constants.LOGOS_FOLDER).listFiles();
        // listFiles gives null when the folder is missing or unreadable; an empty array then means
        // zero pages.
        logos = files == null ? new File[0] : files;
        // Files sort by their path, which within one folder is name order.
        Arrays.sort(logos);
    }

    @Override
    public int getCount() {
        return logos.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, the object instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(BitmapFactory.decodeFile(logos[position].getAbsolutePath()));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** The file shown on that page, or null when there is none. */
    public File getCurrentImage(int position) {
        return position < logos.length ? logos[position] : null;
    }
}
