package com.mopub.common;

/**
 * Stand-in for MoPub's kinds of URL handling (MoPub's SDK is a library we don't rebuild), which a
 * UrlHandler is built with.
 */
public enum UrlAction {
    IGNORE_ABOUT_SCHEME,
    OPEN_NATIVE_BROWSER,
    OPEN_IN_APP_BROWSER,
    HANDLE_SHARE_TWEET,
    FOLLOW_DEEP_LINK_WITH_FALLBACK,
    FOLLOW_DEEP_LINK
}
