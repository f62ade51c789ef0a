package clicks;

import android.app.Activity;
import android.view.View;

/**
 * Action 3 is the action bar's back button: it goes back in the activity that shows the view.
 */
public final class ViewClickListener implements View.OnClickListener {

    public final int action;
    public final View view;

    public ViewClickListener(int action, View view) {
        this.action = action;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ((Activity) view.getContext()).onBackPressed();
    }
}
