package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.briterix.tsp.R;

/**
 * {@link DialogFragment} implementation able to display an alert with up to three buttons, an
 * optional title and message. The listener can be implemented by the hosting activity.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Each text argument has a companion _RES key. A non-empty string under the plain key takes
     * precedence over the resource id.
     */
    static final String ARG_PREFIX = "ARG_";
    static final String ARG_MESSAGE = ARG_PREFIX + "MESSAGE";
    static final String ARG_MESSAGE_RES = ARG_MESSAGE + "_RES";
    static final String ARG_TITLE = ARG_PREFIX + "TITLE";
    static final String ARG_TITLE_RES = ARG_TITLE + "_RES";
    static final String ARG_NEUTRAL_BUTTON = ARG_PREFIX + "NEUTRAL_BUTTON";
    static final String ARG_NEUTRAL_BUTTON_RES = ARG_NEUTRAL_BUTTON + "_RES";
    static final String ARG_POS_BUTTON = ARG_PREFIX + "POS_BUTTON";
    static final String ARG_POS_BUTTON_RES = ARG_POS_BUTTON + "_RES";
    static final String ARG_POS_BUTTON_COLOR = ARG_POS_BUTTON + "_COLOR";
    static final String ARG_NEGATIVE_BUTTON = ARG_PREFIX + "NEGATIVE_BUTTON";
    static final String ARG_NEGATIVE_BUTTON_RES = ARG_NEGATIVE_BUTTON + "_RES";
    static final String ARG_HTML_MESSAGE = ARG_PREFIX + "HTML_MESSAGE";
    static final String ARG_HTML_MESSAGE_RES = ARG_HTML_MESSAGE + "_RES";
    static final String ARG_TITLE_ICON = ARG_PREFIX + "TITLE_ICON";
    static final String ARG_TITLE_ICON_RES = ARG_TITLE_ICON + "_RES";

    static final String ARG_CANCELABLE = ARG_PREFIX + "CANCELABLE";

	/**
	 * Marks an unset resource id in the int arguments.
	 */
	public static final int DEFAULT_VALUE = 0;

    /**
     * Implemented by the hosting activity to learn which button was clicked.
     */
    public interface ButtonListener {
        void onDialogButton(
            @SuppressWarnings("UnusedParameters") AlertDialogFragment alertDialogFragment,
            DialogInterface dialog,
            int which);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getStringOrResource(ARG_MESSAGE, ARG_MESSAGE_RES);
        final String positiveButtonText = getStringOrResource(ARG_POS_BUTTON, ARG_POS_BUTTON_RES);
        final String neutralButtonText = getStringOrResource(ARG_NEUTRAL_BUTTON, ARG_NEUTRAL_BUTTON_RES);
        final String negativeButtonText = getStringOrResource(ARG_NEGATIVE_BUTTON, ARG_NEGATIVE_BUTTON_RES);

		final int titleDrawableId = requireArguments().getInt(ARG_TITLE_ICON_RES);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final View dialogView =
                LayoutInflater.from(getContext()).inflate(
						   R.layout.general_alert_dialog_layout, null);
        // Title and message views
        final TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
        final TextView messageText = (TextView) dialogView.findViewById(R.id.message);

        // Title order: plain string, then the resource rendered as HTML, otherwise the title view
        // is removed.
        final String title = requireArguments().getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        } else if (requireArguments().getInt(ARG_TITLE_RES) != DEFAULT_VALUE) {
            titleTextView.setText(
                Html.fromHtml(getString(requireArguments().getInt(ARG_TITLE_RES))));
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        // The icon sits at the start of the title view, so it is not seen when the title is GONE.
        if (titleDrawableId != DEFAULT_VALUE) {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(titleDrawableId, 0, 0, 0);
        }
        // The plain or resource message wins over the HTML resource. With neither, the message
        // view keeps its layout text.
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        } else if (requireArguments().containsKey(ARG_HTML_MESSAGE_RES)) {
            messageText.setText(Html.fromHtml(getString(requireArguments().getInt(ARG_HTML_MESSAGE_RES))));
        }

        // A button is added only when its text is non-empty, and all of them report to onClick.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            alertDialogBuilder.setPositiveButton(positiveButtonText, this);
        }

        if (!TextUtils.isEmpty(neutralButtonText)) {
            alertDialogBuilder.setNeutralButton(neutralButtonText, this);
        }

        if (!TextUtils.isEmpty(negativeButtonText)) {
            alertDialogBuilder.setNegativeButton(negativeButtonText, this);
        }

        // Cancelability changes only when the key is present; otherwise the default is left as is.
        if (requireArguments().containsKey(ARG_CANCELABLE)) {
            final boolean cancelable = requireArguments().getBoolean(ARG_CANCELABLE);
            setCancelable(cancelable);
            final Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
        }

        // create the dialog to return, so we can change default buttons' styles
        alertDialogBuilder.setView(dialogView);
        final AlertDialog createdDialog = alertDialogBuilder.create();
        // set the proper button color
        if (requireArguments().containsKey(ARG_POS_BUTTON_COLOR)) {
            createdDialog.setOnShowListener(new ButtonColorListener(this, createdDialog));
        }

        return createdDialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Clicks are forwarded only when getActivity() implements ButtonListener; otherwise they are
        // dropped.
        if (getActivity() instanceof ButtonListener) {
            ((ButtonListener) getActivity()).onDialogButton(this, dialog, which);
        }
    }

    /**
     * Returns the string argument stored under textId, or the string resource whose id is stored
     * under resourceId when the first one is empty.
     *
     * @param textId key of the string argument
     * @param resourceId key of the string resource id argument
     * @return the resolved string, or the string argument as is (possibly null or empty)
     */
    public final String getStringOrResource(final String textId, final String resourceId) {
        final String text = requireArguments().getString(textId);
        // The resource is used only when the text is empty and the key exists. A null text with no
        // key is returned as null.
        if (TextUtils.isEmpty(text) && requireArguments().containsKey(resourceId)) {
            return getString(requireArguments().getInt(resourceId));
        }
        return text;
    }
}
