package ixrelin.logomaker3d;

/**
 * Values shared by the editor and the screens it starts.
 */
public class Constants {
    /** The logos shown in the editor's strip, in order. */
    public static final int[] ALL_LOGOS = {R.drawable.logo_circle, R.drawable.logo_square, R.drawable.logo_triangle, R.drawable.logo_diamond};
    /** Key of the drawable id that Backgrounds returns. */
    public static final String BACKGROUND_ID = "BACKGROUND_ID";
    /** Folder in external storage where the editor saves logos and MyLogos finds them. */
    public static final String LOGOS_FOLDER = "PE Logo Maker";
}
