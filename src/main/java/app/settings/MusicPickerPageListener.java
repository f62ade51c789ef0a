/*
 * Shows the action bar's image button only while the third pager page, index 2, is selected, and
 * hides it on every other page.
 */
package app.settings;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.briterix.tsp.widget.TSPActionBar;

final public class MusicPickerPageListener extends ViewPager.SimpleOnPageChangeListener {

    public final TSPActionBar actionBar;

    public MusicPickerPageListener(TSPActionBar actionBar) {
        super();
        this.actionBar = actionBar;
    }

    @Override
    public void onPageSelected(int position) {
        // the folder button is shown only on the third page
        switch (position) {

            // Index 2 is the folder page in MusicPickerFragment's adapter.
            case 2: {

                actionBar.imageButton.setVisibility(View.VISIBLE);

                break;
            }

            default: {

                actionBar.imageButton.setVisibility(View.GONE);

                break;
            }
        }
    }
}
