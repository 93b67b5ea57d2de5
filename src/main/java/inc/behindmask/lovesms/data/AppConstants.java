/*
 * Defines the string keys shared across the app: language names, argument keys and a file
 * extension.
 */
package inc.behindmask.lovesms.data;

/**
 * Constants used in the app.
 */
public class AppConstants {
    // Main Application Constants
    public static final String ENGLISH = "english";
    public static final String HINDI = "hindi";
    public static final String BANGLISH = "banglish";
    public static final String BANGLA = "bangla";
    public static final String LANGUAGE = "language";
    public static final String POSITION = "position";
    public static final String COUNT = "count";
    /**
     * Read from fragment arguments by MainFragment to choose the favorites view.
     */
    public static final String IS_FAVORITE = "is_favorite";
    public static final String SMS = "sms";
    public static final String WALLPAPER = "wallpaper";
    public static final String IMAGES = "images";
    /**
     * Extension string including its leading dot.
     */
    public static final String EXT_PNG = ".png";
}
