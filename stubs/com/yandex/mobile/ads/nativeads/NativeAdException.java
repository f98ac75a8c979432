package com.yandex.mobile.ads.nativeads;

/**
 * Stand-in for Yandex Mobile Ads' NativeAdException (an ad service we don't rebuild), which binding
 * an ad may throw; the stand-in binds to any view.
 */
public class NativeAdException extends Exception {
}
