package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.briterix.tsp.R;

import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlayWrapper {
    public static final int[] themeAttributes = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttributes = {R.attr.materialThemeOverlay};

    // Wraps the context in the overlay theme unless it already carries that overlay.
    public static Context wrapContext(Context baseContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray oa = baseContext.obtainStyledAttributes(attrs, overlayAttributes, defStyleAttr, defStyleRes);
        int materialThemeOverlayId = oa.getResourceId(0, 0);
        int theme, themeId;
        // True when the base is already a ContextThemeWrapper holding this same overlay, so
        // nested inflation does not wrap the context a second time.
        boolean createdContextWrapper = baseContext instanceof ContextThemeWrapper && ((ContextThemeWrapper)baseContext).getThemeResId() == materialThemeOverlayId;
        oa.recycle();
        if (materialThemeOverlayId != 0 && !createdContextWrapper) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(baseContext, materialThemeOverlayId);
            TypedArray ta = baseContext.obtainStyledAttributes(attrs, themeAttributes);
            themeId = ta.getResourceId(0, 0);
            theme = ta.getResourceId(1, 0);
            ta.recycle();
            // android:theme wins; app:theme is used only when android:theme is absent.
            if (themeId ==0) themeId = theme;
            if (themeId != 0) {
                // Applied after the overlay with force set, so the view's own theme overrides the
                // overlay's values.
                contextThemeWrapper.getTheme().applyStyle(themeId, true);
            }
            return contextThemeWrapper;
        }
        return baseContext;
    }
}
