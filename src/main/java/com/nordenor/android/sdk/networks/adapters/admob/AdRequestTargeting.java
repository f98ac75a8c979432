package com.nordenor.android.sdk.networks.adapters.admob;

import com.google.android.gms.ads.AdRequest;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;

/**
 * Copies the SDK's targeting into an AdMob request builder.
 */
public class AdRequestTargeting {

    /**
     * Adds location, gender, birthday and keywords where they are set; with no targeting the
     * builder is returned as it is.
     */
    public static AdRequest.Builder appendTargetParamsToRequestBuilder(TargetingParams targetingParams, AdRequest.Builder builder) {
        if (targetingParams != null) {
            // Location is copied only when it is set. Gender and birthday follow the same rule.
            if (targetingParams.getLocation() != null) {
                builder.setLocation(targetingParams.getLocation());
            }
            if (targetingParams.getGender() != null) {
                // Any gender other than MALE is sent as female.
                builder.setGender(targetingParams.getGender() == Gender.MALE ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE);
            }
            if (targetingParams.getBirthdayDate() != null) {
                builder.setBirthday(targetingParams.getBirthdayDate());
            }
            // The keywords start as an empty list, so targeting without keywords adds none.
            for (String keyword : targetingParams.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }
        // The same builder is returned, so the call can be chained.
        return builder;
    }
}
