package net.pubnative.sdk.core.request;

import java.util.List;

/**
 * Stand-in for Pubnative's targeting (the Pubnative SDK, which we don't have): the values the app
 * sets, unset ones null.
 */
public class PNAdTargetingModel {
    public Integer age;
    public String gender;
    public List<String> interests;
}
