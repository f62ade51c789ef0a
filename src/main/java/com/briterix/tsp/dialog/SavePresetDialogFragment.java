/*
 * Asks the user for a preset name in an AlertDialog and passes a non-empty name to the registered
 * SavePresetDialogListener. onCreateDialog builds the dialog from a shared title layout, colors
 * its title and divider, places the name field inside its content frame, and records an analytics
 * event each time it runs. The dialog is set to full screen and opens with the soft keyboard
 * showing. Both buttons route to onClick, which acts only on the Save button.
 */
package com.briterix.tsp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briterix.tsp.R;
import com.briterix.tsp.util.AnalyticsTracker;
import com.briterix.tsp.util.Utils;

public class SavePresetDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    //============================================== Constants ===========================================================

    public static final String DEFAULT_FRAGMENT_TAG = SavePresetDialogFragment.class.getName();

    //============================================ Protected fields ======================================================

    protected AlertDialog.Builder builder;
    protected AlertDialog alertDialog;

    //============================================ Private fields ========================================================
    private EditText presetNameEditText;

    private SavePresetDialogListener listener;

    //============================================ Override methods ======================================================

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is handled; Cancel falls to the default branch, and the
        // AlertDialog closes itself on any of its buttons.
        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                String titlePicked = presetNameEditText.getText().toString();

                // An empty name, such as Save pressed with the field untouched, only shows a
                // toast, and the listener gets no call.
                if (TextUtils.isEmpty(titlePicked)) {
                    Toast.makeText(getActivity(), R.string.dialog_save_preset_toast_title_is_empty, Toast.LENGTH_SHORT).show();

                } else {

                    // The listener is set only through setListener and is not kept in saved state,
                    // so a recreated fragment sends no name until setListener is called again.
                    if (listener != null) {
                        listener.onTitlePicked(titlePicked);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog theme is resolved from the dialogsStyle attribute of the current activity
        // theme.
        builder = new AlertDialog.Builder(getActivity(), Utils.getResFromAttr(getActivity(), R.attr.dialogsStyle));

        builder.setPositiveButton(R.string.Save, this);
        builder.setNeutralButton(R.string.Cancel, this);

        int elementsColor = getActivity().getResources().getColor(R.color.value_pickers_elements_color_default);

        // The shared dialog layout supplies the title, divider and content frame; the preset form
        // is placed into that frame below.
        View dialogContentLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_layout, null);

        //setting divider color for dialog
        View divider = dialogContentLayout.findViewById(R.id.titleDivider);
        divider.setBackgroundColor(elementsColor);

        //text view
        TextView title = (TextView) dialogContentLayout.findViewById(android.R.id.title);
        title.setText(R.string.dialog_save_preset_title);
        title.setTextColor(elementsColor);

        FrameLayout dialogContentFrame = (FrameLayout) dialogContentLayout.findViewById(android.R.id.content);

        ViewGroup dialogContent = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_save_preset, null);
        presetNameEditText = (EditText) dialogContent.findViewById(R.id.dialog_save_preset_name_edittext);
        dialogContentFrame.addView(dialogContent);

        builder.setView(dialogContentLayout);

        alertDialog = builder.create();

        // Both calls work on the created dialog's window, so they must come after builder.create.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Asks for the soft keyboard to be visible when the dialog opens, so the user can type the
        // name at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //Track that the dialog was shown
        AnalyticsTracker.getInstance(getActivity())
                .trackEvent("Save preset dialog");

        return alertDialog;
    }

    //============================================= Public Methods =======================================================
    public void setListener(SavePresetDialogListener listener) {
        this.listener = listener;
    }

    //============================================ Listeners =============================================================
    public interface SavePresetDialogListener {

        public void onTitlePicked(String title);
    }
}
