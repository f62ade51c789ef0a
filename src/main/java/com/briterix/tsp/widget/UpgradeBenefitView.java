/*
 * Builds a compound widget showing an icon, a bold title and a regular-weight description, all
 * inflated into this FrameLayout from one layout. Both constructors run init, which wires the
 * child views, sets their typefaces from the shared AppTypefaces instance and applies any XML
 * attributes; afterwards the three setters replace content by resource id.
 */
package com.briterix.tsp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterix.tsp.R;
import ui.fonts.AppTypefaces;

public class UpgradeBenefitView extends FrameLayout {
    private TextView descriptionTextView;
    private ImageView iconImageView;
    private TextView titleTextView;

    public UpgradeBenefitView(final Context context) {
        super(context);
        init(context, null);
    }

    public UpgradeBenefitView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below find them only after this line.
        inflater.inflate(R.layout.composite_upgrade_benefit_view, this, true);
        iconImageView = (ImageView) findViewById(R.id.w_composite_upgrade_feature_view_icon);
        titleTextView = (TextView) findViewById(R.id.w_composite_upgrade_feature_view_title);
        titleTextView.setTypeface(AppTypefaces.getInstance(context).robotoBold);
        descriptionTextView = (TextView) findViewById(R.id.w_composite_upgrade_feature_view_description);
        descriptionTextView.setTypeface(AppTypefaces.getInstance(getContext()).robotoRegular);

        // With no attrs, as from the code-only constructor, the child views keep the content the
        // layout gave them.
        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.UpgradeBenefitView, 0, 0);
            {
                // Each styleable index is checked with hasValue, so an attribute left out of the
                // XML keeps the layout's content rather than clearing it; index 1 feeds the icon,
                // 2 the title and 0 the description.
                if (a.hasValue(1)) {
                    final Drawable icon = a.getDrawable(1);
                    iconImageView.setImageDrawable(icon);
                }
                if (a.hasValue(2)) {
                    final String title = a.getString(2);
                    titleTextView.setText(title);
                }
                if (a.hasValue(0)) {
                    final String description = a.getString(0);
                    descriptionTextView.setText(description);
                }
            }
            // Recycling hands the TypedArray back to the framework, so it must not be read after
            // this.
            a.recycle();
        }
    }

    /**
     * Takes a string resource id rather than text, and setText(int) looks the string up in
     * resources.
     */
    public void setDescription(final int description) {
        descriptionTextView.setText(description);
    }

    public void setIcon(final int icon) {
        iconImageView.setImageResource(icon);
    }

    public void setTitle(final int title) {
        titleTextView.setText(title);
    }
}
