/*
 * Shows a full-size popup that sums up one finished heart-rate session and offers share, rate and
 * cancel buttons. Callers set session and then call updateStatistics, which fills five statistic
 * lines and hides those with nothing to show. The session is also saved and restored through
 * SavedState, so the summary survives view recreation. Every click ends in hideWithAnimation;
 * share and rate also set closedAfterUserChoice and use the listener's context to open a share
 * chooser or the app store. The hide animation slides the content left while fading the whole
 * view, then resets alpha and translation so the popup can be shown again.
 */
package com.briterix.tsp.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.StoreLinks;

import com.briterix.tsp.R;
import com.briterix.widget.TrackingTextView;

import app.core.Utils;

import heartrate.HeartRateSample;
import heartrate.SessionSegment;

import app.settings.HomeFragment;

import ui.fonts.AppTypefaces;

import listeners.PopupTouchListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SharingPopupView extends FrameLayout implements View.OnClickListener
{
    /**
     * Inflated content box: its width may be replaced by contentWidth, and it is the part that
     * slides out during the hide animation.
     */
    public final View rootView;
    public final TextView exerciseTimeView;
    public final TextView setsView;
    public final TextView totalTimeView;
    public final TextView caloriesView;
    public final TextView maxHeartRateView;
    public final LinearLayout starsLayout;
    public final TrackingTextView awesomeTextView;
    /**
     * Width from the first attribute of the SharingPopupView styleable; 0 means the attribute was
     * absent and the layout's own width is kept.
     */
    public final int contentWidth;

    /**
     * Set to true only by the share and rate clicks when a listener is present; cancel and other
     * clicks leave it unchanged, so callers clear it through the setter.
     */
    public boolean closedAfterUserChoice;

    /**
     * Sole data source for updateStatistics; null hides every statistic line.
     */
    public HeartRateSample session;

    /**
     * When null, any click only hides the popup; otherwise the share and rate clicks cast it to
     * HomeFragment to obtain a Context.
     */
    public SharingListener sharingListener;

    /**
     * Serves as the zero default for the style lookup, the missing-dimension default and the
     * parcel write flags.
     */
    public static final int DEFAULT_VALUE = 0;

    public SharingPopupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Attaching to this view makes the layout's children reachable through the findViewById
        // calls below.
        LayoutInflater.from(context).inflate(R.layout.popup_sharing, this, true);

        rootView = findViewById(R.id.root_view);

        exerciseTimeView = (TextView) findViewById(R.id.spw_exercise_time);
        setsView = (TextView) findViewById(R.id.spw_sets);
        totalTimeView = (TextView) findViewById(R.id.spw_total_time);
        caloriesView = (TextView) findViewById(R.id.spw_expended_calories);
        maxHeartRateView = (TextView) findViewById(R.id.spw_max_heart_rate);
        starsLayout = (LinearLayout) findViewById(R.id.stars_layout);
        awesomeTextView = (TrackingTextView) rootView.findViewById(R.id.spw_youre_awesome_textview);
        awesomeTextView.setTypeface(AppTypefaces.getInstance(getContext()).robotoBold);

        // Fills the parent so the popup, and its touch listener, cover the parent's whole area.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Zero defStyleAttr and defStyleRes mean only the XML attributes and the theme supply
        // values.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SharingPopupView, DEFAULT_VALUE, DEFAULT_VALUE);
        try
        {
            // Index 0 is the first attribute in the styleable array; an absent attribute yields
            // DEFAULT_VALUE.
            contentWidth = a.getDimensionPixelSize(0, DEFAULT_VALUE);
            if (contentWidth != DEFAULT_VALUE)
            {
                // Only the width is changed in the existing params; the requestLayout call below
                // makes the new width take effect.
                rootView.getLayoutParams().width = contentWidth;
            }
        } finally
        {
            // Recycling in finally returns the TypedArray even if reading the dimension throws.
            a.recycle();
        }

        requestLayout();

        findViewById(R.id.spw_rate_button).setOnClickListener(this);
        findViewById(R.id.spw_share_button).setOnClickListener(this);
        findViewById(R.id.spw_cancel_button).setOnClickListener(this);

        setOnTouchListener(new PopupTouchListener(this));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state)
    {
        // The cast relies on the state coming from onSaveInstanceState; the super state has to go
        // to the superclass before this view's own field is restored.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        session = savedState.session;

        // Rebuilds the text so the recreated view shows the restored session rather than the
        // layout defaults.
        updateStatistics();
    }

    @Override
    public final Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.session = session;

        return ss;
    }

    /**
     * Carries the session next to the framework's view state; the session is written after the
     * super state and read back in that same order.
     */
    public static final class SavedState extends BaseSavedState
    {
        public HeartRateSample session;

        /**
         * The class-loader variant passes the given loader to the superclass; the one-argument
         * variant passes null.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader)
            {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel source)
            {
                return new SavedState(source, null);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };

        public SavedState()
        {
            super((Parcel) null);
        }

        public SavedState(Parcel parcel, ClassLoader loader)
        {
            super(parcel, loader);
            // After the superclass has read its part, the session is read with HeartRateSample's
            // own class loader, not the loader passed in.
            session = parcel.readParcelable(HeartRateSample.class.getClassLoader());
        }

        public SavedState(Parcelable statedState)
        {
            super(statedState);
        }

        @Override
        public void writeToParcel(Parcel parcel, int i)
        {
            super.writeToParcel(parcel, i);
            parcel.writeParcelable(session, DEFAULT_VALUE);
        }
    }

    /**
     * Visibility is reset on every call, so calling it again after session changes hides or shows
     * lines to match the new data.
     */
    public final void updateStatistics()
    {
        HeartRateSample currSession = session;
        TextView tTextView = totalTimeView;
        TextView sTextView = setsView;
        TextView exTextView = exerciseTimeView;
        TextView hrTextView = maxHeartRateView;
        TextView cTextView = caloriesView;

        TrackingTextView aTextView = awesomeTextView;

        if (currSession == null)
        {
            exTextView.setVisibility(View.GONE);
            sTextView.setVisibility(View.GONE);
            tTextView.setVisibility(View.GONE);
            cTextView.setVisibility(View.GONE);
            hrTextView.setVisibility(View.GONE);
        } else
        {
            int dataSize;

            exTextView.setVisibility(View.VISIBLE);

            // Only intense workout segments count as exercise time
            long exerciseTime = 0L;
            for (SessionSegment segment : session.segments)
            {
                if (segment.activityLevel == SessionSegment.ActivityLevel.WORKOUT_INTENSE)
                {
                    // Durations add up in milliseconds, e.g. intense segments 0–60000 and
                    // 120000–150000 give 90000 ms, shown as 90 seconds.
                    exerciseTime += segment.endTime - segment.startTime;
                }
            }
            exTextView.setText(getContext().getString(R.string.spw_exercise_time_ph,
                    Utils.formatDuration(getContext(), (int) TimeUnit.MILLISECONDS.toSeconds(exerciseTime), 6)));

            sTextView.setVisibility(View.VISIBLE);

            // Sets are cycles times sets per cycle, e.g. 3 cycles of 4 sets give 12, which also
            // chooses the plural form.
            dataSize = session.cycles * session.setsPerCycle;
            sTextView.setText(getContext().getResources().getQuantityString(R.plurals.sets_ph, dataSize, dataSize));

            tTextView.setVisibility(View.VISIBLE);
            Date endDate = session.endDate;
            // A missing date counts as 0 ms, so a session with neither date shows a total time of
            // zero.
            long endTime = endDate == null ? 0L : endDate.getTime();
            Date startDate = session.startDate;
            long startTime = startDate == null ? 0L : startDate.getTime();
            tTextView.setText(getContext().getString(R.string.spw_total_time_ph,
                    Utils.formatDuration(getContext(), (int) TimeUnit.MILLISECONDS.toSeconds(endTime - startTime), 6)));

            float calories = 0.0f;
            for (SessionSegment segment : session.segments)
            {
                calories += segment.calories;
            }
            // Rounds to the nearest whole calorie, e.g. 0.4 becomes 0 and hides the line, while
            // 0.6 becomes 1 and uses the singular form.
            dataSize = Math.round(calories);
            if (dataSize > 0)
            {
                cTextView.setVisibility(View.VISIBLE);
                cTextView.setText(getContext().getResources().getQuantityString(R.plurals.calories_burned_ph, dataSize, dataSize));
            } else
            {
                cTextView.setVisibility(View.GONE);
            }

            // With no segments the maximum is 0 and the line hides; otherwise starting at
            // Integer.MIN_VALUE lets any sampled segment win, and segments without heart-rate
            // samples are skipped.
            if (session.segments.isEmpty())
            {
                dataSize = 0;
            } else
            {
                dataSize = Integer.MIN_VALUE;
                for (SessionSegment segment : session.segments)
                {
                    if (segment.getHeartRateSampleCount() > 0 && segment.getMaxHeartRate() > dataSize)
                    {
                        dataSize = segment.getMaxHeartRate();
                    }
                }
            }
            // If no segment had samples the value stays at Integer.MIN_VALUE, so the line hides
            // just as it does for zero; with maxima 150 and 172 it shows 172.
            if (dataSize > 0)
            {
                hrTextView.setVisibility(View.VISIBLE);
                hrTextView.setText(getContext().getString(R.string.spw_max_heart_rate, dataSize));
            } else
            {
                hrTextView.setVisibility(View.GONE);
            }

            // Only landscape phones get their text sizes changed here; tablets and portrait
            // screens keep the sizes from the layout.
            if (!getResources().getBoolean(R.bool.is_tablet) && !getResources().getBoolean(R.bool.is_portrait))
            {
                // Both optional lines shown means five lines, so smaller title and item sizes are
                // used; otherwise the regular sizes restore anything a previous call shrank.
                if (cTextView.getVisibility() != View.GONE && hrTextView.getVisibility() != View.GONE)
                {
                    aTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            this.getResources().getDimensionPixelSize(R.dimen.spw_title_text_size_small));
                    for (TextView textView : new TextView[]{exTextView, sTextView, tTextView, cTextView, hrTextView})
                    {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                this.getResources().getDimensionPixelSize(R.dimen.spw_statistic_item_text_size_small));
                    }
                } else
                {
                    aTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            this.getResources().getDimensionPixelSize(R.dimen.spw_title_text_size));
                    for (TextView textView : new TextView[]{exTextView, sTextView, tTextView, cTextView, hrTextView})
                    {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                this.getResources().getDimensionPixelSize(R.dimen.spw_statistic_item_text_size));
                    }
                }
            }
        }
    }

    /**
     * Each call builds a fresh AnimatorSet; the view stays visible until the set ends.
     */
    public final void hideWithAnimation()
    {
        long duration;
        AnimatorSet popupHideSet = new AnimatorSet();

        // Moves the content's x from 0 to minus the popup's width; only the fade gets the 200 ms
        // duration and the accelerating interpolator, while the slide keeps the animator default.
        ObjectAnimator hideSlideAnimator = ObjectAnimator.ofFloat(rootView, "x", 0.0f, -getWidth());
        duration = 200L;
        ObjectAnimator hideFadeOutAnimator = ObjectAnimator.ofFloat(SharingPopupView.this, "alpha", 1.0f, 0.0f);
        hideFadeOutAnimator.setDuration(duration);

        hideFadeOutAnimator.setInterpolator(new AccelerateInterpolator());

        popupHideSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator arg0)
            {

            }

            @Override
            public void onAnimationRepeat(Animator arg0)
            {

            }

            @Override
            public void onAnimationEnd(Animator arg0)
            {
                // After hiding, alpha and translation go back to their resting values, so showing
                // the view again starts it opaque and in place.
                SharingPopupView.this.setVisibility(GONE);
                SharingPopupView.this.clearAnimation();
                SharingPopupView.this.setAlpha(1.0f);
                rootView.setTranslationX(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator arg0)
            {

            }
        });

        popupHideSet.playTogether(
                hideSlideAnimator,
                hideFadeOutAnimator);

        popupHideSet.start();
    }

    @Override
    public final void onClick(View v)
    {
        // With no listener, no button sets closedAfterUserChoice.
        if (sharingListener == null)
        {
            hideWithAnimation();
            return;
        }
        switch (v.getId())
        {
            case R.id.spw_share_button:
            {
                hideWithAnimation();
                closedAfterUserChoice = true;
                HomeFragment fragment = (HomeFragment) sharingListener;
                Context context = fragment.getContext();
                String storeLink = StoreLinks.getStoreLink(context.getPackageName());
                String appName = context.getString(R.string.app_name);
                // The template is filled with the app name first and the store link second.
                String shareText = String.format(context.getString(R.string.sharing_popup_sharing_template), appName, storeLink);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Asks for the launched task to open as its own document, apart from this app's
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // Wraps the send intent in a chooser titled with the share_using string.
                context.startActivity(Intent.createChooser(intent,
                        context.getResources().getString(R.string.share_using)));
                break;
            }
            case R.id.spw_rate_button:
            {
                hideWithAnimation();
                closedAfterUserChoice = true;
                HomeFragment fragment = (HomeFragment) sharingListener;
                Utils.openAppStore(fragment.getContext());
                break;
            }
            case R.id.spw_cancel_button:
            {
                // Cancelling hides the popup without marking a user choice.
                hideWithAnimation();
                break;
            }
            default:
            {
                // Any other clicked view simply hides the popup.
                hideWithAnimation();
            }
        }
    }

    /**
     * Lets the host clear the flag before showing the popup again.
     */
    public void setClosedAfterUserChoice(boolean closedAfterUserChoice)
    {
        this.closedAfterUserChoice = closedAfterUserChoice;
    }

    /**
     * Implemented by the popup's host; because the share and rate clicks cast the listener to
     * HomeFragment, any other implementation fails on those clicks.
     */
    public interface SharingListener
    {
        void onShareSelected();

        void onShareDismissed();
    }

    public void setSharingListener(SharingListener sharingListener)
    {
        this.sharingListener = sharingListener;
    }
}
