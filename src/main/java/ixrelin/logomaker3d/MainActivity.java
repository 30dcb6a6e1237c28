/*
 * Runs a logo editor: a canvas layout collects logo images picked from a horizontal strip, text
 * rendered to bitmaps, gallery pictures and a chosen background, each as a touch-movable view.
 * Child activities return their picks through request codes that onActivityResult routes to the
 * matching add method, and addViews records every canvas addition in order so undo can pop the
 * newest. Text logos are kept in logoTextViews as a TextView paired with the ImageView showing its
 * snapshot, so font and colour changes rebuild every snapshot. Saving renders the canvas through
 * its drawing cache and writes a PNG on a background task.
 */
package ixrelin.logomaker3d;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.thuytrinh.android.collageviews.MultiTouchListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ColorPicker.OnColorChangedListener {
    private RelativeLayout drawLayout;
    /**
     * Becomes true once the first text logo is added, and font or colour changes are ignored until
     * then.
     */
    private boolean isTextAdded = false;
    private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";
    /**
     * Text logos in the order they were added; emptied by clear all.
     */
    ArrayList<LogoTextView> logoTextViews;
    /**
     * Every view put on the canvas, oldest first, so it works as the undo stack.
     */
    ArrayList<View> addViews;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the content draw behind the system bars while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_main);
        initComponents();
        initListeners();
        loadInterstitialAd();
        checkForReadPermission();
    }

    private void initComponents() {

        logoTextViews = new ArrayList<>();
        addViews = new ArrayList<>();
        drawLayout = findViewById(R.id.drawer_layout);
        initLogoScroller();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }


    private void initLogoScroller() {
        HorizontalScrollView horizontalScrollView = findViewById(R.id.logoGrid);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Each strip thumbnail stores its drawable resource id as a string tag, which
        // AddLogoListener parses back to add the full-size logo.
        for (int i = 0; i < Constants.ALL_LOGOS.length; i++) {
            ImageView view = new ImageView(this);
            view.setImageBitmap(getScaledBitmap(Constants.ALL_LOGOS[i]));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 20;
            view.setBackgroundResource(R.drawable.glass_button);
            layout.addView(view, params);
            view.setTag(String.valueOf(Constants.ALL_LOGOS[i]));
            view.setOnClickListener(new AddLogoListener());
        }
        horizontalScrollView.addView(layout);
    }


    @Override
    public void onColorChanged(int color) {
        setTextLogoColor(color);
    }


    /**
     * Decodes only the bounds first, then decodes again with a sample size so strip thumbnails use
     * little memory.
     */
    private Bitmap getScaledBitmap(int imgId) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), imgId, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // For a 400x300 image this gives min(8, 6) = 6; the decoder rounds it down to the power of
        // two 4, giving a 100x75 thumbnail. Images under 50 px on a side give 0, which the decoder
        // treats as 1 (full size).
        int scaleFactor = Math.min(photoW / 50, photoH / 50);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        return BitmapFactory.decodeResource(getResources(), imgId, bmOptions);
    }

    private void initListeners() {
        findViewById(R.id.add_text).setOnClickListener(this);
        findViewById(R.id.font_style).setOnClickListener(this);
        findViewById(R.id.font_color).setOnClickListener(this);
        findViewById(R.id.save_logo).setOnClickListener(this);
        findViewById(R.id.clear_all).setOnClickListener(this);
        findViewById(R.id.background_selector).setOnClickListener(this);
        findViewById(R.id.gallery).setOnClickListener(this);
        findViewById(R.id.saved_logos).setOnClickListener(this);
        findViewById(R.id.show_hide).setOnClickListener(this);
        findViewById(R.id.showControls).setOnClickListener(this);
        findViewById(R.id.undo).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }

    /**
     * Asks the picker to crop and write the result into the temp file; addGalleryPicture later
     * reads that file rather than the returned intent.
     */
    private void startActivityForPhotoPick() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra("crop", "true");
        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(photoPickerIntent, 106);
    }

    /**
     * Codes 110 background, 106 gallery, 101 font and 102 text match the startActivityForResult
     * calls; cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    addBackground(data);
                    break;
                case 106:
                    addGalleryPicture();
                    break;
                case 101:
                    setLogoFont(data);
                    break;
                case 102:
                    addTextLogo(data);
            }
        }
    }

    private void addBackground(Intent data) {
        // A missing extra gives 0, and setBackgroundResource(0) removes the canvas background.
        int backgroundId = data.getIntExtra(Constants.BACKGROUND_ID, 0);
        drawLayout.setBackgroundResource(backgroundId);
    }

    private void addGalleryPicture() {
        // The picture must be decoded before the temp file is deleted; if decoding fails the view
        // shows nothing but still counts for undo.
        File tempFile = getTempFile();
        Bitmap selectedImage = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
        ImageView galleryPic = new ImageView(this);
        galleryPic.setOnTouchListener(new MultiTouchListener());
        if (tempFile.exists()) {
            tempFile.delete();
        }
        galleryPic.invalidate();
        galleryPic.setImageBitmap(selectedImage);
        // Index 0 puts the picture beneath every view already on the canvas.
        drawLayout.addView(galleryPic, 0);
        addViews.add(galleryPic);
    }

    /**
     * On Android 6 and later it requests both storage permissions when neither is granted and
     * returns true otherwise; older versions grant them at install.
     */
    private boolean checkForReadPermission() {
        boolean permitted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_LONG).show();
            } else {
                permitted = true;
            }
        } else {
            permitted = true;
        }
        return permitted;
    }


    private void addTextLogo(Intent data) {
        String inputText = data.getExtras().getString("LOGoO TEXT");
        LogoTextView textLogo = new LogoTextView(this);
        textLogo.logoText = new TextView(this);
        // Size is in scaled pixels, the TextView default unit.
        textLogo.logoText.setTextSize(50.7F);
        textLogo.logoText.setText(inputText);
        // The TextView is never added to the layout; the canvas shows only this bitmap, and the
        // TextView is kept so later font and colour changes can re-render it.
        Bitmap img = getBitmapFromTextView(textLogo.logoText);
        textLogo.logoTextImage = new ImageView(this);
        textLogo.logoTextImage.setOnTouchListener(new MultiTouchListener());
        textLogo.logoTextImage.setImageBitmap(img);
        // If adding fails the error is logged and the logo is not recorded in either list.
        try {
            drawLayout.addView(textLogo.logoTextImage, 0);
            addViews.add(textLogo.logoTextImage);
            isTextAdded = true;
            logoTextViews.add(textLogo);
        } catch (Exception e) {
            Log.e("EXCEPTION ", e.getMessage());
        }
    }

    /**
     * Decodes the full-size resource and appends it on top of the canvas at 300x300 px; an
     * OutOfMemoryError is left for AddLogoListener to report.
     */
    private void addLogo(int id) throws OutOfMemoryError {
        ImageView view = new ImageView(this);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        view.setOnTouchListener(new MultiTouchListener());
        view.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300, 300);
        drawLayout.addView(view, params);
        addViews.add(view);
    }

    /**
     * Removes the newest canvas view from both the layout and addViews; does nothing when the
     * canvas is empty.
     */
    private void undo() {
        if (addViews.size() > 0) {
            drawLayout.removeView(addViews.get(addViews.size() - 1));
            addViews.remove(addViews.size() - 1);
        }
    }


    private Bitmap getBitmapFromTextView(View logoText) {
        Bitmap bitmap;
        try {
            logoText.invalidate();
            logoText.setDrawingCacheEnabled(true);
            // Unspecified specs let the text take its natural size, and the layout call gives the
            // view that size so its drawing cache is not empty.
            logoText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            logoText.layout(0, 0, logoText.getMeasuredWidth(), logoText.getMeasuredHeight());
            logoText.buildDrawingCache(true);
            // The bitmap is taken from the cache before the cache is disabled on the next line.
            bitmap = Bitmap.createBitmap(logoText.getDrawingCache());
            logoText.setDrawingCacheEnabled(false);
        } catch (NullPointerException ex) {
            Toast.makeText(getApplicationContext(), "Nothing to save", Toast.LENGTH_LONG).show();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Replaces the ad object and starts a fresh load, so after each shown ad another can be ready.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Buttons are told apart by comparing the clicked view with each looked-up view in turn.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(findViewById(R.id.add_text))) {
            Intent intent = new Intent(this, AddTextDialog.class);
            startActivityForResult(intent, 102);
        } else if (view.equals(findViewById(R.id.undo))) {
            undo();
        } else if (view.equals(findViewById(R.id.font_style))) {
            startActivityForResult(new Intent(this, FontSelectorDialog.class), 101);
        } else if (view.equals(findViewById(R.id.font_color))) {
            showColorDialog();
        } else if (view.equals(findViewById(R.id.clear_all))) {
            showDeleteConfirmationDialog();
        } else if (view.equals(findViewById(R.id.saved_logos))) {
            startActivity(new Intent(this, MyLogos.class));
        } else if (view.equals(findViewById(R.id.gallery))) {
            startActivityForPhotoPick();
        } else if (view.equals(findViewById(R.id.background_selector))) {
            startActivityForResult(new Intent(this, Backgrounds.class), 110);
        } else if (view.equals(findViewById(R.id.save_logo))) {
            // The save is started before the ad is shown, and a new ad is loaded only after one
            // was displayed.
            saveBitmap();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                loadInterstitialAd();
            }
        } else if (view.equals(findViewById(R.id.show_hide))) {
            // Hides the button panel and logo strip and shows the single button that brings them
            // back; the next branch reverses this.
            findViewById(R.id.buttonpanel).setVisibility(View.GONE);
            findViewById(R.id.showControls).setVisibility(View.VISIBLE);
            findViewById(R.id.logoGrid).setVisibility(View.GONE);
        } else if (view.equals(findViewById(R.id.showControls))) {
            findViewById(R.id.buttonpanel).setVisibility(View.VISIBLE);
            findViewById(R.id.showControls).setVisibility(View.GONE);
            findViewById(R.id.logoGrid).setVisibility(View.VISIBLE);
        }
    }

    private void saveBitmap() {
        // With a transparent background chosen, the canvas background is cleared for the capture
        // and the b_t drawable is put back afterwards.
        if (Backgrounds.isTransparentSelected()) {
            drawLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        drawLayout.setDrawingCacheEnabled(true);

        // Render the layout into its drawing cache so it can be saved
        drawLayout.buildDrawingCache();
        // The cache can be null, in which case nothing is saved.
        Bitmap saveLogo = drawLayout.getDrawingCache();
        if (saveLogo != null)
            try {
                saveImageInSdCard(saveLogo);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        if (Backgrounds.isTransparentSelected()) {
            drawLayout.setBackgroundResource(R.drawable.b_t);
        }
    }

    private void showDeleteConfirmationDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Clear Everything ");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // removeAllViews removes only children, so the background stays; both lists are
                // emptied to match the canvas.
                drawLayout.removeAllViews();
                addViews.clear();
                logoTextViews.clear();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    loadInterstitialAd();
                }
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The picker reports every change to onColorChanged, so text logos recolour live while the
     * dialog is open; the set button only dismisses it.
     */
    private void showColorDialog() {
        final Dialog colorDialog = new Dialog(this);
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.setContentView(R.layout.color_picker_layout);
        colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ColorPicker colorPicker = colorDialog.findViewById(R.id.picker);
        colorPicker.addOpacityBar(colorDialog.findViewById(R.id.opacitybar));
        colorPicker.addSVBar(colorDialog.findViewById(R.id.svbar));
        colorPicker.setOnColorChangedListener(this);
        colorDialog.findViewById(R.id.set).setOnClickListener(new DialogClickListener(colorDialog));
        colorDialog.show();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Close Application");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }
        );

        // The neutral button shares a text link to the app through a chooser.
        dialog.setNeutralButton("Share App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(Intent.ACTION_SEND);
                it.putExtra(Intent.EXTRA_TEXT, "Check out this latest Logo Maker App \n" + "' https://play.google.com/store/apps/details?id=ixrelin.logomaker3d");
                it.setType("text/plain");
                startActivity(Intent.createChooser(it, "Send Text To"));
            }
        });
        dialog.show();
    }

    private class DialogClickListener implements View.OnClickListener {
        Dialog colorDialog;

        public DialogClickListener(Dialog colorDialog) {
            this.colorDialog = colorDialog;
        }

        @Override
        public void onClick(View view) {
            colorDialog.dismiss();
        }
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * The same file under the external storage root serves as the crop output and the source read
     * back in addGalleryPicture; createNewFile leaves an existing file alone and its IOException
     * is ignored.
     */
    private File getTempFile() {
        File file = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        return file;
    }

    /**
     * The bitmap is the canvas drawing cache itself, so the cache stays enabled until
     * onPostExecute turns it off after the PNG is written.
     */
    private void saveImageInSdCard(Bitmap finalBitmap) throws IOException {
        class Save extends AsyncTask<Void, Void, File> {
            ProgressDialog dialog;

            protected void onPreExecute() {
                dialog = new ProgressDialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Saving In Progress");
                dialog.show();
            }

            @Override
            protected File doInBackground(Void... voids) {
                String root = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Constants.LOGOS_FOLDER;
                File myDir = new File(root);
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                // Names the file by the current time in milliseconds, such as 1700000000000.png.
                String fname = System.currentTimeMillis() + ".png";
                File file = new File(myDir, fname);
                // A file that cannot be created or written gives null, so nothing is reported saved.
                try (FileOutputStream fs = new FileOutputStream(file)) {
                    // A compress call returning false is turned into an IOException so that case
                    // also yields null.
                    if (!finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fs))
                        throw new IOException("PNG not written");
                    fs.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                dialog.dismiss();
                Toast.makeText(MainActivity.this, file != null ? "Logo Saved Successfully" : "Logo Could Not Be Saved", Toast.LENGTH_SHORT).show();
                // Disabling the cache only here, after the write finished, keeps the bitmap valid
                // while the background thread compresses it.
                drawLayout.setDrawingCacheEnabled(false);
                if (file != null)
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            }


        }

        new Save().execute();
    }

    /**
     * Applies the chosen font to every text logo and re-renders each snapshot, since the canvas
     * shows bitmaps rather than the TextViews.
     */
    public void setLogoFont(Intent data) {
        if (isTextAdded) {
            Typeface font = EditorItems.getFonts(this, data.getExtras().getString("FONT"));
            for (int i = 0; i < logoTextViews.size(); i++) {
                logoTextViews.get(i).logoText.setTypeface(font);
                logoTextViews.get(i).logoTextImage.setImageBitmap(getBitmapFromTextView(logoTextViews.get(i).logoText));
            }
        }
    }

    public void setTextLogoColor(int color) {
        if (isTextAdded) {
            for (int i = 0; i < logoTextViews.size(); i++) {
                logoTextViews.get(i).logoText.setTextColor(color);
                logoTextViews.get(i).logoTextImage.setImageBitmap(getBitmapFromTextView(logoTextViews.get(i).logoText));
            }
        }
    }

    private class AddLogoListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The tag set in initLogoScroller holds the resource id as a decimal string.
                addLogo(Integer.parseInt(v.getTag().toString()));

            } catch (OutOfMemoryError ex) {
                Toast.makeText(getApplicationContext(), "Out Of Memory Please Remove Some Logos", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
