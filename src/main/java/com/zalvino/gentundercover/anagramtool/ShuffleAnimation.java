/*
 * Moves a set of views from their current layout positions to new target points and reports once
 * every started move has finished. The constructor pairs each view with the point at the same
 * index. It builds a translate animation only for views whose left/top differ from their target,
 * keeping the moving views and their animations in two parallel lists. start() runs them, and this
 * object listens to each animation. The last end callback notifies every registered
 * ShuffleAnimationListener; with nothing to move, start() notifies at once.
 */
package com.zalvino.gentundercover.anagramtool;

import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.zalvino.gentundercover.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShuffleAnimation implements Animation.AnimationListener {

    protected static final String TAG = ShuffleAnimation.class.getSimpleName();


    protected View parentView;
    /**
     * Only the views that actually move; entry i was added together with animations entry i in the
     * constructor.
     */
    protected List<View> views;
    /**
     * Pending animations; entries are removed as they end, so an empty list means the shuffle is
     * done.
     */
    protected List<Animation> animations;
    protected List<ShuffleAnimationListener> shuffleAnimationListeners;


    public ShuffleAnimation(List<View> viewsToShuffle, List<Point> positions) {
        // A size mismatch is only logged; the loop below still reads positions by each view's
        // index.
        if (viewsToShuffle.size() != positions.size()) {
            Logger.logError(null, TAG, "Cannot perform shuffle animation. Amount of views should match amount of positions");
        }

        shuffleAnimationListeners = new ArrayList<>();

        animations = new ArrayList<>();
        views = new ArrayList<>();

        // One interpolator instance is shared by all animations, so every move eases in and out
        // the same way.
        Interpolator animationInterpolator = new AccelerateDecelerateInterpolator();


        // compare new position with current position
        for (int i = 0; i < viewsToShuffle.size(); i++) {
            View curView = viewsToShuffle.get(i);
            int oldPosX = curView.getLeft();
            int oldPosY = curView.getTop();

            // The target is in the same coordinates as getLeft/getTop: a view at left 100, top 50
            // with target (160, 50) gets a translation of 60 on x and 0 on y.
            Point newPoint = positions.get(i);
            int newPosX = newPoint.x;
            int newPosY = newPoint.y;

            // Views already at their target get no animation and are left out of both lists, so
            // they don't count toward completion.
            if (oldPosX != newPosX || oldPosY != newPosY) {
                // new position differs from old position, create animation

                TranslateAnimation anim = new TranslateAnimation(0.0f, newPosX - oldPosX, 0.0f, newPosY - oldPosY);
                anim.setStartOffset(0);
                anim.setDuration(400);
                // Fill-after keeps each view drawn at its end point once the 400 ms move stops; a
                // translate animation moves only the drawing, not the view's layout position.
                anim.setFillEnabled(true);
                anim.setFillAfter(true);
                anim.setRepeatCount(0);
                anim.setInterpolator(animationInterpolator);
                // Every animation reports to this object, which is how onAnimationEnd counts down
                // to completion.
                anim.setAnimationListener(this);

                animations.add(anim);
                Logger.logDebug(TAG, 5, "Added animation from " + oldPosX + "," + newPosX + " to " + oldPosY + "," + newPosY);

                views.add(curView);
            }
        }    }

    public void addListener(ShuffleAnimationListener listener) {
        shuffleAnimationListeners.add(listener);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removing by identity shrinks the pending list; the views list keeps its entries.
        animations.remove(animation);

        // Only the last animation to end fires the finished event, whatever order they end in.
        if (animations.size() == 0) {
            Logger.logDebug(TAG, 3, "Ended Shuffle");
            raiseAnimationEndedEvent();
        }


    }


    protected void raiseAnimationEndedEvent() {
        for (ShuffleAnimationListener listener : shuffleAnimationListeners) {
            listener.shuffleAnimationFinished();
        }
    }

    public void start() {
        Logger.logDebug(TAG, 3, "Starting Shuffle : " + animations.size() + " animations");

        // No view needed to move, so listeners are told right away instead of waiting for end
        // callbacks that will never come.
        if (animations.size() == 0) {
            Logger.logDebug(TAG, 3, "No animations in list");
            raiseAnimationEndedEvent();
        }
        else {
            for (int i = 0; i < animations.size(); i++) {
                View curView = views.get(i);
                // Any animation still attached to the view is cleared before the new one is
                // started on it.
                if (curView.getAnimation() != null) {
                    Logger.logDebug(TAG, 5, "Removing animation applied to this view");
                    curView.setAnimation(null);
                }

                Animation curAnimation = animations.get(i);
                curView.startAnimation(curAnimation);
            }
        }
    }



}
