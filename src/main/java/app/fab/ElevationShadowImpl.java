/*
 * Drives a floating action button's elevation through a platform StateListAnimator instead of a
 * drawn shadow. j rebuilds the animator for the given elevation values, and buildAnimatorSet
 * supplies each state's animation. f works out the padding rect from the same conditions that
 * shouldSkipShadow checks.
 */
package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

import java.util.ArrayList;

public final class ElevationShadowImpl extends FloatingActionButtonImpl {

    /**
     * Holds the animator this object last installed. j rebuilds only while the view still holds
     * this one, so an animator set from elsewhere is left alone. It starts null, so the first
     * build happens only on a view with no animator.
     */
    public StateListAnimator elevationAnimator;

    public ElevationShadowImpl(FloatingActionButton view, FloatingActionButton.ShadowDelegateImpl shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public final void i(int[] stateSet) {
    }

    @Override
    public final void j(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        final View view = q;
        if (view.getStateListAnimator() == elevationAnimator) {
            StateListAnimator sla = new StateListAnimator();

            AnimatorSet set = buildAnimatorSet(elevation, pressedTranslationZ);
            // StateListAnimator runs the first entry whose state set matches, so the order of
            // these addState calls sets which state wins.
            sla.addState(FloatingActionButtonImpl.C, set);

            set = buildAnimatorSet(elevation, hoveredFocusedTranslationZ);
            sla.addState(FloatingActionButtonImpl.D, set);

            set = buildAnimatorSet(elevation, hoveredFocusedTranslationZ);
            sla.addState(FloatingActionButtonImpl.E, set);

            set = buildAnimatorSet(elevation, hoveredFocusedTranslationZ);
            sla.addState(FloatingActionButtonImpl.F, set);

            // Unlike buildAnimatorSet, this set plays in sequence: elevation jumps at once, then
            // translationZ returns to 0 over 100 ms.
            set = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(q, "elevation", elevation).setDuration(0));
            animators.add(ObjectAnimator.ofFloat(q, View.TRANSLATION_Z, 0f).setDuration(100));

            set.playSequentially(animators.toArray(new Animator[0]));
            set.setInterpolator(FloatingActionButtonImpl.x);
            sla.addState(FloatingActionButtonImpl.G, set);

            set = buildAnimatorSet(0f, 0f);
            sla.addState(FloatingActionButtonImpl.H, set);

            elevationAnimator = sla;
            q.setStateListAnimator(sla);
        }

        if (shouldSkipShadow()) {
            n();
            throw null;
        }
    }

    @Override
    public final float e() {
        return q.getElevation();
    }

    @Override
    public final void g() {
    }

    @Override
    public final void l() {
    }

    @Override
    public final void h() {
        n();
        throw null;
    }

    @Override
    public final void m() {
    }

    @Override
    public final void f(Rect rect) {
        if (((FloatingActionButton.ShadowDelegateImpl) r).this$0.A) {
            super.f(rect);
        } else if (b && q.getSizeDimension() < 0) {
            // A negative size dimension is negated and halved into an equal inset on every side;
            // -40 gives minEdge 20 and a rect of 20 on each edge.
            final int minEdge = (0 - q.getSizeDimension()) / 2;
            rect.set(minEdge, minEdge, minEdge, minEdge);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    public final AnimatorSet buildAnimatorSet(float elevationDest, float translationZDest) {
        AnimatorSet set = new AnimatorSet();
        // Elevation is set instantly (duration 0) while translationZ eases to its target over 100
        // ms, and both start together.
        set.play(ObjectAnimator.ofFloat(q, "elevation", elevationDest).setDuration(0))
                .with(ObjectAnimator.ofFloat(q, View.TRANSLATION_Z, translationZDest).setDuration(100));
        set.setInterpolator(FloatingActionButtonImpl.x);
        return set;
    }

    public final boolean shouldSkipShadow() {
        return ((FloatingActionButton.ShadowDelegateImpl) r).this$0.A || (b && q.getSizeDimension() < 0);
    }
}
