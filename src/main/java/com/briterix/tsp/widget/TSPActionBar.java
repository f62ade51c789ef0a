/*
 * Builds a custom action bar by inflating its layout into itself, padding all four sides with a
 * standard dimension and taking its background colour from a theme attribute. The title uses a
 * thin typeface and can be set from a string or a resource id. showBackButton reveals a back
 * control, wires a click listener on the icon area and keeps only the right padding. The image
 * button is exposed so callers can change its layout params and then apply them with updateLayout.
 */
package com.briterix.tsp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briterix.tsp.R;
import com.briterix.widget.TrackingTextView;

import ui.fonts.AppTypefaces;

import clicks.ViewClickListener;

public class TSPActionBar extends LinearLayout
{
    public final TrackingTextView titleView;

    public final ImageView imageButton;
    /**
     * Read once in the constructor and reused by showBackButton for the right-hand padding.
     */
    public final int padding;
    /**
     * Right margin, in pixels, that pulls a shown image button towards the bar's edge.
     */
    public final int imageButtonMargin = -8;

    public static final int DEFAULT_VALUE = 0;

    public TSPActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.composite_tsp_action_bar, this, true);

        padding = getResources().getDimensionPixelSize(R.dimen.action_bar_standard_padding);

        setPadding(padding, padding, padding, padding);

        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarBackgroundColor, tv, true);
        // With resolveRefs true, references are followed, so data holds the colour itself when the
        // attribute points to a colour value.
        setBackgroundColor(tv.data);

        titleView = (TrackingTextView) findViewById(R.id.settings_screen_name_text_view);
        titleView.setTypeface(AppTypefaces.getInstance(getContext()).robotoThin);

        imageButton = (ImageView) findViewById(R.id.action_bar_image_button);
    }

    public final void showBackButton()
    {
        // Clicks on the icon area go to a ViewClickListener made with 3 and this bar.
        findViewById(R.id.ab_app_icon_layout).setOnClickListener(new ViewClickListener(3, TSPActionBar.this));

        findViewById(R.id.ab_app_back_button).setVisibility(View.VISIBLE);

        // Dropping left, top and bottom padding places the back control flush against those edges;
        // the right side keeps the standard padding.
        setPadding(0, 0, padding, 0);
    }

    /**
     * Applies margins that a caller changed on the image button's layout params.
     */
    public void updateLayout()
    {
        imageButton.requestLayout();
    }

    public ImageView getImageButton()
    {
        return imageButton;
    }

    public void setTitle(int resID)
    {
        // getString throws Resources.NotFoundException when resID names no string resource.
        String title = getContext().getResources().getString(resID);
        titleView.setText(title);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }
}
