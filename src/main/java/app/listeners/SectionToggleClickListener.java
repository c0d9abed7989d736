/*
 * Expands or collapses one settings section on click: mode 0 controls the language radio group,
 * and any other mode controls the theme radio group. A visible group is collapsed by setting a
 * down arrow, playing the collapse animation and making the group GONE. Any other group is
 * expanded with an up arrow, the expand animation and VISIBLE. The group's current visibility
 * alone decides which way it goes.
 */
package app.listeners;

import android.view.View;
import android.view.animation.Animation;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.SettingsFragment;

public final class SectionToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingsFragment fragment;
    public final Animation collapseAnimation;
    public final Animation expandAnimation;

    /**
     * The id argument becomes the mode. The first animation is kept for collapsing and the second
     * for expanding.
     */
    public SectionToggleClickListener(SettingsFragment fragment, Animation animation, Animation animation2, int id) {
        this.mode = id;
        this.fragment = fragment;
        this.collapseAnimation = animation;
        this.expandAnimation = animation2;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                SettingsFragment fragment = this.fragment;
                Animation collapseAnimation = this.collapseAnimation;
                Animation expandAnimation = this.expandAnimation;
                // The first constructor animation plays on collapse and the second on expand.
                // Swapping the arguments changes which one runs when.
                if (fragment.languageRadio.getVisibility() == View.VISIBLE) {
                    // The arrow goes in the end slot of the relative compound drawables, so it
                    // sits on the right in left-to-right layouts and on the left in right-to-left
                    // ones.
                    fragment.languageText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
                    fragment.languageRadio.startAnimation(collapseAnimation);
                    fragment.languageRadio.setVisibility(View.GONE);
                    return;
                } else {
                    // Any visibility other than VISIBLE, including INVISIBLE, takes this expand
                    // path.
                    fragment.languageText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_arrow_drop_up_24, 0);
                    fragment.languageRadio.startAnimation(expandAnimation);
                    fragment.languageRadio.setVisibility(View.VISIBLE);
                    return;
                }
            }
            default: {
                SettingsFragment fragment = this.fragment;
                Animation collapseAnimation = this.collapseAnimation;
                Animation expandAnimation = this.expandAnimation;

                // Performs the same toggle as mode 0, but on themeRadio and themeText, with the
                // same roles for the two animations.
                if (fragment.themeRadio.getVisibility() == View.VISIBLE) {
                    fragment.themeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
                    fragment.themeRadio.startAnimation(collapseAnimation);
                    fragment.themeRadio.setVisibility(View.GONE);
                } else {
                    fragment.themeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_arrow_drop_up_24, 0);
                    fragment.themeRadio.startAnimation(expandAnimation);
                    fragment.themeRadio.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
