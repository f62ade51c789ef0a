/*
 * Upgrade dialog activity whose four dialog callbacks all have empty bodies, so it adds no
 * behaviour of its own.
 */
package com.briterix.tsp.activity;

import app.activity.UpgradeDialogActivity;

public class VoiceAssistOptionsActivity extends UpgradeDialogActivity {

    @Override
    public final void onBeforeUpgradeDialog() {

    }

    @Override
    public final void onUpgradeDialogShown() {

    }

    @Override
    public final void onUpgradeConfirmed() {

    }

    @Override
    public final void onUpgradeDeclined() {

    }
}
