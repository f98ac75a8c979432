package com.yandex.metrica;

import android.content.Context;

/**
 * Stand-in for Yandex's AppMetrica entry point (an analytics service we don't rebuild): activating
 * it needs nothing here.
 */
public class YandexMetrica {

    public static void activate(Context context, String apiKey) {
    }
}
