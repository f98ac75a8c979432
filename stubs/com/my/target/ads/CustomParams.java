package com.my.target.ads;

/**
 * Stand-in for MyTarget's request targeting (the MyTarget SDK, which we don't have): it takes the
 * values, which a stand-in that sends no requests has no use for.
 */
public class CustomParams {

    public void setAge(int age) {
    }

    public void setGender(int gender) {
    }

    public void setLang(String lang) {
    }
}
