/*
 * Moves a tab indicator between two tabs without sliding. It sits over the start tab for the first
 * half of the animation and over the target tab for the second half, with its alpha taken from the
 * fraction remapped within each half.
 */
package ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.a_2;

import motion.Interpolation;

public final class TabIndicatorFadeAnimator extends a_2
{
	@Override
	public final void b(TabLayout tabLayout, View startTabView, View targetTabView, float fraction, Drawable mIndicator)
	{
		// The switch happens at exactly 0.5, and that value already counts as the target tab.
		View tabView = fraction < 0.5F ? startTabView : targetTabView;
		RectF tabViewContentBounds = a_2.a(tabLayout, tabView);
		if (fraction < 0.5F)
		{
			fraction = Interpolation.lerpRange(1.0F, 0.0F, 0.0F, 0.5F, fraction);
		}
		else
		{
			fraction = Interpolation.lerpRange(0.0F, 1.0F, 0.5F, 1.0F, fraction);
		}
		int left = (int) tabViewContentBounds.left;
		int top = mIndicator.getBounds().top;
		int right = (int) tabViewContentBounds.right;
		int bottom = mIndicator.getBounds().bottom;
		mIndicator.setBounds(left, top, right, bottom);
		// The remapped fraction is scaled to 0 to 255 and truncated. For example, 0.5 gives 127.
		mIndicator.setAlpha((int) (fraction * 255.0F));
	}
}
