package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

/**
 * Stand-in for Google Mobile Ads' AdRequest (an ad service we don't rebuild): a request built by
 * its Builder. The stand-in serves no targeted ads, so the targeting the Builder takes goes
 * nowhere.
 */
public class AdRequest {

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    AdRequest(Builder builder) {
    }

    public static class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
