/*
 * Shows a small title-less dialog that asks the user to rate the app, with a rate button and a
 * dismiss button. Choosing to rate stores a flag through AppData that turns the rating prompt off
 * and then opens the app's store page through Utils. Every click ends by closing the dialog.
 * onCreate sizes the window to its content and clears the window background, so only the inflated
 * layout is visible.
 */
package com.briterix.tsp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.briterix.tsp.R;
import com.briterix.tsp.util.AppData;
import com.briterix.tsp.util.Utils;

public class RateAppDialogFragment extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    private Button neutralButton;
    private ImageView positiveButton;

    public RateAppDialogFragment(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_dialog_neutral_button:
                dismiss();
                break;

            case R.id.rate_dialog_positive_button:
                // The prompt flag is cleared before the store is opened, so it stays off even if
                // opening the store fails or the user never rates.
                AppData.getInstance(activity).setShowAppRatePrompt(false);
                Utils.openAppInAppStore(activity);
                break;

            default:
                break;
        }

        // Runs for every view id, so any click closes the dialog, including one that already
        // dismissed it in its case.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, so this line has to stay ahead
        // of the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_app);

        //Use dummy params to fully wrap content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();

        if (window != null) {
            // Starts from the window's current attributes so only the size changes, then sets both
            // sides to WRAP_CONTENT so the dialog is no wider than its layout.
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(params);
            window.getAttributes().windowAnimations = R.style.AlertDialogTheme;
            // A transparent background removes the default window frame, leaving the layout's own
            // drawing as the dialog's visible shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        positiveButton = (ImageView) findViewById(R.id.rate_dialog_positive_button);
        neutralButton = (Button) findViewById(R.id.rate_dialog_neutral_button);
        positiveButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
    }
}
