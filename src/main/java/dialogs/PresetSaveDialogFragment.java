/*
 * Dialog that asks for a preset name and saves the settings fragment's current preset under it.
 * onCreateDialog builds a themed AlertDialog with Save and Cancel, nesting the name field inside a
 * shared title-and-divider layout. On Save, onClick reaches the SettingsFragment through the
 * listener, picks a user order one above the highest stored, and inserts the preset through
 * PresetsContentProvider. setListener must be called before Save is clicked, or nothing is stored.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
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

import androidx.fragment.app.DialogFragment;

import app.core.AppTracker;
import app.core.Utils;

import app.settings.PresetEditorHolder;
import app.settings.SettingsFragment;

import com.briterix.tsp.R;
import com.briterix.tsp.provider.PresetsContentProvider;

/**
 * Shows an AlertDialog to the user for taking input of a text title for a Preset.
 */
public class PresetSaveDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public static final int DEFAULT_VALUE = 0;
	/**
	 * Reassigned on every onCreateDialog call, like builder and nameInput.
	 */
	public AlertDialog dialog;
    // Input field for the preset name
    public EditText nameInput;
    // Receives the request to save the preset
    public SaveListener listener;

    public AlertDialog.Builder builder;

    /**
     * Declares no methods; onClick casts it to PresetEditorHolder, so any other implementation
     * throws ClassCastException on Save.
     */
    public interface SaveListener {
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        //Makes new builder
        builder =
                new AlertDialog.Builder(
                        requireActivity()
                        , Utils.resolveThemeAttribute(
                        requireActivity()
                        , R.attr.dialogsStyle));
        // Both buttons call this.onClick, which acts only on BUTTON_POSITIVE; Cancel just lets
        // AlertDialog close the dialog.
        builder
                .setPositiveButton(
                        R.string.Save,
                        this);
        builder
                .setNeutralButton(
                        R.string.Cancel,
                        this);

        final int colorPrimary =
                requireActivity().getResources()
                        .getColor(
                                R.color.value_pickers_elements_color_default
                        );

        // The outer layout holds the title and divider; the name field is inflated separately and
        // added to its android.R.id.content frame.
        final View dialogContentView =
                LayoutInflater.from(
                        requireActivity()
                )
                        .inflate(
                                R.layout.dialog_content_layout
                                , null);

        //Get views
        dialogContentView
                .findViewById(R.id.titleDivider)
                .setBackgroundColor(colorPrimary);

        //Adds title
        final TextView titleView = (TextView) dialogContentView.findViewById(android.R.id.title);
        titleView.setText(R.string.dialog_save_preset_title);
        titleView.setTextColor(colorPrimary);

        //Creates dialogContent
        final FrameLayout frameLayout = (FrameLayout) dialogContentView.findViewById(android.R.id.content);
        final ViewGroup dialogContent =
                (ViewGroup) LayoutInflater.from(requireActivity())
                        .inflate(R.layout.dialog_save_preset, null);
        //Get the input field
        nameInput =
                (EditText)
                        dialogContent.findViewById(
								R.id.dialog_save_preset_name_edittext);

        //Adds dialogContent(EditText))
        frameLayout.addView(dialogContent);

        //Sets content
        builder.setView(dialogContentView);
        // The window is only available after create(), so the flags are set on the built dialog.
        dialog = builder.create();
        dialog
                .getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        AppTracker.getInstance();

        return dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The neutral button and any other value fall through with no action.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final String presetTitle = nameInput.getText().toString();
            //If empty edittext
            if (TextUtils.isEmpty(presetTitle)) {
                // AlertDialog still closes after the click, so an empty title saves nothing and
                // the user must reopen the dialog.
                Toast.makeText(
                        requireActivity()
                        , R.string.dialog_save_preset_toast_title_is_empty
                        , Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Save the preset through the settings fragment under the entered title
                if (listener != null) {
                    // The host fragment is reached through the holder; the preset it owns is what
                    // gets saved.
                    final SettingsFragment settingsFragment =
                            ((PresetEditorHolder)listener)
                            .fragment;
                    //Find greatest userOrder and insert new preset
                    final ContentResolver contentResolver = settingsFragment.requireActivity().getContentResolver();
                    final Uri uri = PresetsContentProvider.CONTENT_URI;
                    // Sorting user_order descending puts the highest existing value in the first
                    // row.
                    final Cursor cursor =
                            contentResolver
                                    .query(
                                            uri
                                            , new String[]{"user_order"}
                                            , null
                                            , null
                                            , "user_order DESC");
                    if (cursor != null) {
                        try {
                            // With an empty table or a null cursor, the preset keeps its current
                            // userOrder. Stored orders 1, 4 and 2 give a first row of 4, so the
                            // new preset gets 5.
                            if (cursor.moveToFirst()) {
                                int orderIndex = cursor.getColumnIndex("user_order");
                                settingsFragment.preset.userOrder = cursor.getInt(orderIndex) + 1;
                            }
                        } catch (Throwable throwable) {
                            // Mirrors try-with-resources: a failure while closing is attached as
                            // suppressed and the original error is rethrown.
                            try {
                                cursor.close();
                            } catch (Throwable throwable2) {
                                throwable.addSuppressed(throwable2);
                            }
                            throw throwable;
                        }
                    }

                    // Normal path: the cursor is closed only after the order has been read.
                    if (cursor != null) {
                        cursor.close();
                    }

                    //Save
                    settingsFragment.preset.name = presetTitle;
                    // The name must be set first, because toContentValues reads the preset at this
                    // point.
                    settingsFragment.requireActivity().getContentResolver().insert(uri, settingsFragment.preset.toContentValues());
                    // The saved-preset message is formatted with the entered title.
                    Toast.makeText(
                            settingsFragment.requireActivity()
                            , String.format(settingsFragment.getString(R.string.toast_preset_saved), presetTitle)
                            , Toast.LENGTH_SHORT)
                            .show();
                }
            }

        }
    }
}
