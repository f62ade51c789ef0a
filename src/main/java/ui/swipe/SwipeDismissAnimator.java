/*
 * A view action that dismisses a view at once when the swipe behavior allows it. It shifts the
 * view a full width to one side, makes it fully transparent, then notifies the behavior's dismiss
 * listener.
 */
package ui.swipe;

import android.view.View;

import actions.ViewAction;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

import views.ViewAnimation;
import views.ViewRegistry;

public final class SwipeDismissAnimator
		implements ViewAction
{
	public final SwipeDismissBehavior behavior;

	public SwipeDismissAnimator(SwipeDismissBehavior behavior)
	{
		this.behavior = behavior;
	}

	@Override
	public final boolean perform(View view)
	{
		// A false result leaves the view unchanged and reports the action as not performed.
		if (!this.behavior.s(view))
		{
			return false;
		}
		WeakHashMap<View, ViewAnimation> weakHashMap = ViewRegistry.animators;
		boolean isRtl = view.getLayoutDirection() == 1;
		int direction = this.behavior.d;
		// Slide out to the left or the right depending on swipe direction and layout direction
		boolean toLeft = (direction == 0 && isRtl) || (direction == 1 && !isRtl);
		int width = view.getWidth();
		// For example, a 300-pixel-wide view sent left is offset by -300, which places it just
		// outside its former bounds.
		view.offsetLeftAndRight(toLeft ? -width : width);
		view.setAlpha(0.0f);
		SwipeDismissBehavior.OnDismissListener listener = this.behavior.getListener();
		if (listener != null)
		{
			// The listener runs only after the view is already moved and hidden.
			listener.onDismiss(view);
		}
		return true;
	}
}
