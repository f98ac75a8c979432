package com.yandex.mobile.ads.nativeads;

/**
 * Stand-in for Yandex Mobile Ads' NativeAdAssets (an ad service we don't rebuild): the texts and
 * images of an ad, as a test gives them; the favicon stands in for a missing icon.
 */
public class NativeAdAssets {

    private final NativeAdImage image;
    private final NativeAdImage icon;
    private final NativeAdImage favicon;
    private final String title;
    private final String body;
    private final String callToAction;
    private final String sponsored;
    private final String age;
    private final String warning;

    public NativeAdAssets(NativeAdImage image, NativeAdImage icon, NativeAdImage favicon, String title, String body,
                          String callToAction, String sponsored, String age, String warning) {
        this.image = image;
        this.icon = icon;
        this.favicon = favicon;
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.sponsored = sponsored;
        this.age = age;
        this.warning = warning;
    }

    public NativeAdImage getImage() {
        return image;
    }

    public NativeAdImage getIcon() {
        return icon;
    }

    public NativeAdImage getFavicon() {
        return favicon;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getSponsored() {
        return sponsored;
    }

    public String getAge() {
        return age;
    }

    public String getWarning() {
        return warning;
    }
}
