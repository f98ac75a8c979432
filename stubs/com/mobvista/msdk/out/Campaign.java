package com.mobvista.msdk.out;

/**
 * Stand-in for a MobVista native ad (the MobVista SDK, which we don't have): the ad a test hands
 * with {@link #handAd}, served by the next load; rating 0 and no call to action.
 */
public class Campaign {

    private static Campaign handed;

    private final String appName;
    private final String appDesc;
    private final String iconUrl;
    private final String imageUrl;

    private Campaign(String appName, String appDesc, String iconUrl, String imageUrl) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
    }

    /** The next load answers with this ad; a load after that fails again. */
    public static synchronized void handAd(String appName, String appDesc, String iconUrl, String imageUrl) {
        handed = new Campaign(appName, appDesc, iconUrl, imageUrl);
    }

    static synchronized Campaign takeHanded() {
        Campaign campaign = handed;
        handed = null;
        return campaign;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public double getRating() {
        return 0;
    }

    public String getAdCall() {
        return null;
    }
}
