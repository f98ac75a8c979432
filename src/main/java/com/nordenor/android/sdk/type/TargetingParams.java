/*
 * Holds the targeting that an ad request carries to the networks. Only the location is set,
 * through the constructor, and no method here changes any other field. The getters return the live
 * collections, so whatever a caller adds to one is seen by every later reader of the same object.
 */
package com.nordenor.android.sdk.type;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Targeting handed to the networks. Only the location can come from the configuration (LATITUDE
 * and LONGITUDE, or else the last known fix); everything else stays unset: collections empty,
 * numbers 0, objects null.
 */
public class TargetingParams {

    /**
     * Null when no location is known; both shown adapters check for null before putting it on a
     * request.
     */
    private final Location location;
    private final Collection<String> searchQueries = new ArrayList<String>();
    private final Collection<String> keywords = new ArrayList<String>();
    private final Collection<String> interests = new ArrayList<String>();
    private final Collection<String> categories = new ArrayList<String>();
    /**
     * These four stay 0 because nothing here assigns them, so a reader must take 0 to mean that no
     * age was given.
     */
    private int minAge;
    private int maxAge;
    private int age;
    private int birthYear;
    /**
     * Null means unset; AdRequestTargeting skips gender then, and the same holds for birthdayDate.
     */
    private Gender gender;
    private String language;
    private Date birthdayDate;
    private boolean forChildren;

    public TargetingParams(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public Collection<String> getSearchQueries() {
        return searchQueries;
    }

    /**
     * AdRequestTargeting adds each element as a request keyword; an empty list adds none.
     */
    public Collection<String> getKeywords() {
        return keywords;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getAge() {
        return age;
    }

    public Gender getGender() {
        return gender;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public Collection<String> getInterests() {
        return interests;
    }

    public String getLanguage() {
        return language;
    }

    public Date getBirthdayDate() {
        return birthdayDate;
    }

    public boolean isForChildren() {
        return forChildren;
    }

    public Collection<String> getCategories() {
        return categories;
    }
}
