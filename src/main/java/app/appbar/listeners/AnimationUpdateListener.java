/*
 * Routes each frame of a ValueAnimator to one of three actions picked by kind: alpha or elevation
 * on an app bar's MaterialShapeDrawable, or forwarding to a ViewPropertyAnimatorUpdateListener.
 * The constructor fixes target and shape, and each frame casts them according to kind, so the
 * animator must produce Float values for kinds 0 and 1.
 */
package app.appbar.listeners;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.ArrayList;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selects the branch: 0 animates alpha, 1 animates elevation, and any other value forwards the
     * frame.
     */
    public final int kind;
    public final Object target;
    public final Object shape;

    public AnimationUpdateListener(Object target, int kind, Object shape) {
        this.kind = kind;
        this.target = target;
        this.shape = shape;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.kind) {
            case 0:
                {
                    AppBarLayout appBarLayout = (AppBarLayout) this.target;
                    MaterialShapeDrawable drawable = (MaterialShapeDrawable) this.shape;
                    // The animated Float is truncated, not rounded, so 127.9 gives alpha 127.
                    int alpha = (int) ((Float) animator.getAnimatedValue()).floatValue();
                    drawable.setAlpha(alpha);
                    break;
                }
            case 1:
                {
                    AppBarLayout appBarLayout = (AppBarLayout) this.target;
                    MaterialShapeDrawable drawable = (MaterialShapeDrawable) this.shape;
                    float value = (Float) animator.getAnimatedValue();
                    drawable.setElevation(value);
                    // The status bar foreground gets the same elevation only when it is a
                    // MaterialShapeDrawable, which keeps it level with the bar background.
                    Drawable foreground = appBarLayout.getStatusBarForeground();
                    if (foreground instanceof MaterialShapeDrawable) {
                        ((MaterialShapeDrawable) foreground).setElevation(value);
                    }
                    break;
                }
            // For this kind, `shape` is the animated view.
            default:
                ((ViewPropertyAnimatorUpdateListener) this.target).onAnimationUpdate((View) this.shape);
                break;
        }
    }
}
