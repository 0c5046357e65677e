/*
 * Plays an animation resource on a view and switches the view's visibility around it. With show
 * true the view becomes VISIBLE when the animation starts, and with show false it becomes GONE
 * when the animation ends. Each callback is then passed on to an optional second listener. The
 * AQuery instance and the Activity both come from BonfireConsts, so they must be set before an
 * Animator is built.
 */
package com.solnelix.bonfire;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.androidquery.AQuery;

public class Animator implements Animation.AnimationListener {
    private AQuery aq;
    private View v;
    private Animation.AnimationListener second;
    private boolean show;

    public Animator(int view_resource_id, int animation_resource_id, boolean show) {
        // Overwritten by init below; with this constructor the second listener stays null.
        this.show = false;

        this.init(view_resource_id, animation_resource_id, show);
    }

    public Animator(int view_resource_id, int animation_resource_id, boolean show, Animation.AnimationListener second) {
        this.init(view_resource_id, animation_resource_id, show);
        this.second = second;
    }

    public void init(int view_resource_id, int animation_resource_id, boolean show) {
        this.aq = BonfireConsts.getAQuery();
        Animation animation = AnimationUtils.loadAnimation(BonfireConsts.getActivity(), animation_resource_id);

        // Registered on the loaded animation before it starts, so the visibility changes run.
        animation.setAnimationListener(this);
        // Halves the duration declared in the resource, so a 400 ms animation plays in 200 ms.
        animation.setDuration(animation.getDuration() / 2);

        this.v = aq.id(view_resource_id).animate(animation).getView();
        this.show = show;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!this.show) {
            this.v.setVisibility(View.GONE);
        }

        if (this.second != null) {
            this.second.onAnimationEnd(animation);
        }
    }

    public void onAnimationRepeat(Animation animation) {
        if (this.second != null) {
            this.second.onAnimationRepeat(animation);
        }
    }

    public void onAnimationStart(Animation animation) {
        if (this.show) {
            this.v.setVisibility(View.VISIBLE);
        }

        if (this.second != null) {
            this.second.onAnimationStart(animation);
        }
    }

}
