/*
 * A SettingsEntry fixed to the SUBHEADER type, with a progress bar flag that starts off and, once
 * enabled, cannot be turned off.
 */
package com.briterix.tsp.model;

/**
 * Subheader setting entry specialization.
 */
public class SettingsSubheaderEntry extends SettingsEntry {

    private boolean showProgressBar;

    public SettingsSubheaderEntry(String title) {
        super(Type.SUBHEADER, title);
    }

    public void enableProgressBar() {
        showProgressBar = true;
    }

    public boolean isProgressBarEnabled() {
        return showProgressBar;
    }
}
