package com.briterix.tsp.ui;

import com.briterix.tsp.R;
import com.briterix.tsp.fragment.HomeFragment;

public abstract class PhonePlayerButtonsProcessor extends PlayerButtonsProcessor {

    public PhonePlayerButtonsProcessor(HomeFragment homeFragment) {
        super(homeFragment);
        // Slide distance is one button plus the layout gap, e.g. 48 px height and 16 px padding
        // give 64 px.
        buttonSize = context.getResources().getDimensionPixelSize(R.dimen.player_controls_button_height) +
                context.getResources().getDimensionPixelSize(R.dimen.home_default_layouts_padding);
    }
}
