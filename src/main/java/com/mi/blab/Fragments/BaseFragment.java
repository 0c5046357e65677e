/*
 * Base fragment holding the Scene that subclasses report events to, plus optional attach and
 * resume listeners. onAttach stores the activity in BonfireConsts when no context is set yet, then
 * notifies the attach listener. onResume notifies the resume listener after the framework's own
 * onResume. onCreateAnimator loads the animator named by nextAnim and hooks the enter start, enter
 * end and exit end to overridable no-op methods, which lets subclasses act when a transition
 * starts or finishes. The other public methods are empty defaults for subclasses to override.
 */
package com.mi.blab.Fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MotionEvent;

import com.googlecode.androidannotations.annotations.EFragment;
import com.mi.blab.Listeners.OnAttachListener;
import com.mi.blab.Listeners.OnResumeListener;
import com.mi.blab.Scene;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

@EFragment
public class BaseFragment
        extends Fragment
{
    public Scene scene = null;

    private OnAttachListener attachListener = null;
    private OnResumeListener resumeListener = null;


    /**
     * Drops one trailing underscore, so a class named BaseVideoFragment_ reports "View -
     * BaseVideoFragment", the same as its parent.
     */
    public String getName() {
        String name = this.getClass().getSimpleName();
        if (name.endsWith("_")) {
            name = name.substring(0, name.length() - 1);
        }
        return "View - " + name;
    }

    public void setScene(Scene s) {
        // s.toString() throws on a null argument, so callers must pass a non-null scene.
        BonfireLogger.Log("setting scene!!!!" + s.toString());
        scene = s;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the first attach fills the shared context. Later attaches keep whatever context was
        // already set.
        if (BonfireConsts.getContext() == null) {
            BonfireConsts.setContext(activity);
        }
        if (attachListener != null) {
            attachListener.onAttached();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeListener != null) {
            resumeListener.onResumed();
        }
    }

    public void setOnAttachListener(OnAttachListener listener) {
        attachListener = listener;
    }

    public void setOnResumeListener(OnResumeListener listener) {
        resumeListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void animationEnterStart() {

    }

    public void animationEnterEnd() {

    }

    public void animationExitEnd() {

    }

    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        Animator animator = null;

        try {
            // loadAnimator throws when nextAnim is 0 or is not an animator resource. The catch
            // then returns null, which means no custom animation, and still calls
            // animationEnterEnd so an entering fragment gets its end callback.
            animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            if (enter) {
                animator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        animationEnterStart();
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationEnterEnd();
                        super.onAnimationEnd(animation);
                    }
                });
            }
            else {
                animator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationExitEnd();
                        super.onAnimationEnd(animation);
                    }
                });
            }
        } catch (Exception e) {
            if (enter) {
                this.animationEnterEnd();
            }
            animator = null;
        }


        return animator;
    }

    public void onEvent(final int eid, final Object object) {

    }

    /**
     * By default the back press is reported as not handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void parentDispatchTouchEvent(MotionEvent event) {

    }


    /**
     * Null means there is no state to keep, unless a subclass overrides this.
     */
    public Bundle saveState() {
        return null;
    }
}
