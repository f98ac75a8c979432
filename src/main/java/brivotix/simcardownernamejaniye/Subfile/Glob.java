package brivotix.simcardownernamejaniye.Subfile;

/**
 * Values shared by the screens. acc_link and privacy_link are replaced by the links of the
 * catalogue's splash reply (StartActivity.showMoreApps).
 */
public class Glob {

    /** The app's own id; the catalogue paths end with it ("splash_15/" + appID). */
    public static String appID = "brivotix.simcardownernamejaniye";

    /**
     * The account page that "more" opens on the exit screen. Until a splash reply names one, it is
     * this app's own store page, because Uri.parse(null) would throw.
     */
    public static String acc_link = "https://play.google.com/store/apps/details?id=" + appID;

    /**
     * Stays empty until a splash reply names a privacy link.
     */
    public static String privacy_link = "";
}
