package com.avocarrot.sdk.nativeassets.model;

/**
 * Stand-in for an Avocarrot ad's AdChoices (the Avocarrot SDK, which we don't have); the
 * stand-in's ads have none.
 */
public class AdChoice {

    private Image icon;

    public Image getIcon() {
        return icon;
    }
}
