package com.avocarrot.sdk.nativeassets.model;

/**
 * Stand-in for an Avocarrot ad's rating (the Avocarrot SDK, which we don't have); the stand-in's
 * ads have none.
 */
public class Rating {

    private double value;

    public double getValue() {
        return value;
    }
}
