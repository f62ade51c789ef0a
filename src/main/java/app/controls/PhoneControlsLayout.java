/*
 * Shared phone base that sets the slide distance to one control button's height plus the default
 * layout padding, in pixels.
 */
package app.controls;

import com.briterix.tsp.R;
import app.settings.HomeFragment;

public abstract class PhoneControlsLayout extends ControlsLayout {

    public PhoneControlsLayout(HomeFragment homeFragment) {
        super(homeFragment);
        buttonSize = context.getResources().getDimensionPixelSize(R.dimen.player_controls_button_height) +
                context.getResources().getDimensionPixelSize(R.dimen.home_default_layouts_padding);
    }
}
