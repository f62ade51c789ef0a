/*
 * Moves a tab indicator between two tabs by weighting its left and right edges on different sine
 * curves. The edge on the side of travel advances sooner. Only the horizontal bounds change.
 */
package ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.a_2;

import motion.Interpolation;

public final class TabIndicatorCurveAnimator extends a_2
{
	@Override
	public final void b(TabLayout tabLayout, View startTabView, View targetTabView, float fraction, Drawable mIndicator)
	{
		RectF startRect = a_2.a(tabLayout, startTabView);
		RectF targetRect = a_2.a(tabLayout, targetTabView);
		double x;
		float w;
		// Moving right, the left edge is weighted by 1 - cos and the right edge by sin. At
		// fraction 0.5 these weights are about 0.29 and 0.71, and at fraction 1 both are 1.
		if (startRect.left < targetRect.left)
		{
			x = Math.PI * fraction / 2D;
			w = (float) (1.0D - Math.cos(x));
			fraction = (float) Math.sin(x);
		}
		else
		{
			x = Math.PI * fraction / 2D;
			w = (float) Math.sin(x);
			fraction = (float) (1.0D - Math.cos(x));
		}

		int left = Interpolation.lerpInt(w, (int) startRect.left, (int) targetRect.left);
		int top = mIndicator.getBounds().top;
		int right = Interpolation.lerpInt(fraction, (int) startRect.right, (int) targetRect.right);
		int bottom = mIndicator.getBounds().bottom;
		mIndicator.setBounds(left, top, right, bottom);
	}
}
