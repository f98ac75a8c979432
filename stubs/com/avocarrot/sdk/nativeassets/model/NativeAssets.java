package com.avocarrot.sdk.nativeassets.model;

/**
 * Stand-in for Avocarrot's native ad assets (the Avocarrot SDK, which we don't have): the values
 * handed with {@link com.avocarrot.sdk.nativeassets.NativeAssetsAd#handAd}; no AdChoices, rating
 * or call to action.
 */
public class NativeAssets {

    private final String title;
    private final String text;
    private final Image icon;
    private final Image image;

    /** For the stand-in's NativeAssetsAd.handAd. */
    public NativeAssets(String title, String text, String iconUrl, String imageUrl) {
        this.title = title;
        this.text = text;
        this.icon = iconUrl != null ? new Image(iconUrl) : null;
        this.image = imageUrl != null ? new Image(imageUrl) : null;
    }

    public Image getIcon() {
        return icon;
    }

    public Image getImage() {
        return image;
    }

    public AdChoice getAdChoice() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return null;
    }

    public Rating getRating() {
        return null;
    }
}
