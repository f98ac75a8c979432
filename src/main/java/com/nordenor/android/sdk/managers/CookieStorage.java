package com.nordenor.android.sdk.managers;

import org.apache.http.cookie.Cookie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All cookies of the HTTP client, as written whole to the file cookies.storage.
 */
public class CookieStorage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Cookies are kept in the order they are added. Nothing merges two cookies of the same name.
     */
    private final ArrayList<StoredCookie> entries = new ArrayList<StoredCookie>();

    public void add(Cookie cookie) {
        entries.add(new StoredCookie(cookie));
    }

    public List<StoredCookie> getEntries() {
        // Returns the live list, so changes to it change what is written.
        return entries;
    }
}
