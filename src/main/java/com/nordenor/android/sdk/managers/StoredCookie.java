/*
 * Copies an HttpClient Cookie's name, value, domain, path, expiry, secure flag and version into
 * final fields that can be serialized, for CookieStorage. toCookie later rebuilds a
 * BasicClientCookie from those fields.
 */
package com.nordenor.android.sdk.managers;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.Serializable;
import java.util.Date;

/**
 * The fields of one cookie in a form that can be serialized, since HttpClient's cookies can not.
 */
public class StoredCookie implements Serializable {

    /**
     * A fixed serialVersionUID keeps already saved cookie files readable after compatible changes
     * to this class.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    /**
     * This is null for a session cookie, and toCookie passes the null back unchanged.
     */
    private final Date expiryDate;
    private final boolean secure;
    private final int version;

    public StoredCookie(Cookie cookie) {
        this.name = cookie.getName();
        this.value = cookie.getValue();
        this.domain = cookie.getDomain();
        this.path = cookie.getPath();
        this.expiryDate = cookie.getExpiryDate();
        this.secure = cookie.isSecure();
        this.version = cookie.getVersion();
    }

    /**
     * Only the seven stored fields are restored, so other attributes of the original cookie are
     * not kept.
     */
    public Cookie toCookie() {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setExpiryDate(expiryDate);
        cookie.setSecure(secure);
        cookie.setVersion(version);
        return cookie;
    }
}
