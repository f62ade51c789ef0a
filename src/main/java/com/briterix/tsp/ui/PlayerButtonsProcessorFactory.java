/*
 * Chooses a player buttons processor from the device type and orientation, passing the fragment to
 * each one.
 */
package com.briterix.tsp.ui;

import com.briterix.tsp.fragment.HomeFragment;

public class PlayerButtonsProcessorFactory {

    public static PlayerButtonsProcessor getPlayersButtonAnimator(HomeFragment homeFragment, boolean isTablet, boolean showVertical) {
        // A tablet always gets the tablet processor, whatever showVertical says; on phones, true
        // selects portrait and false selects landscape.
        if (isTablet)
            return new TabletPlayerButtonsProcessor(homeFragment);
        if (showVertical)
            return new PhonePortraitPlayerButtonsProcessor(homeFragment);
        else
            return new PhoneLandscapePlayerButtonsProcessor(homeFragment);
    }
}
