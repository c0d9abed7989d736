/*
 * Keeps a row of circle indicator dots in step with the recent-pages carousel. Each time the
 * current item changes, it maps the carousel position to a real index through the fragment's
 * scrollAdapter and then restyles every dot in the list. The matching dot gets full alpha and the
 * large size; the others get half alpha and the normal size. All dots get small margins, and each
 * dot's change is faded in by a transition on the indicator layout.
 */
package app.listeners;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.components.CircleIndicator;
import org.valrito.noorlib.app.fragment.RecentFragment;

public final class IndicatorPageChangeListener implements DiscreteScrollView.OnItemChangedListener {
    public final RecentFragment fragment;
    /**
     * Every element is cast to CircleIndicator when it is styled, so an element of any other type
     * throws ClassCastException.
     */
    public final List items;
    public final LinearLayout indicatorLayout;

    public IndicatorPageChangeListener(RecentFragment fragment, List recentIndexes, LinearLayout indicator) {
        this.fragment = fragment;
        this.items = recentIndexes;
        this.indicatorLayout = indicator;
    }

    @Override
    public final void onCurrentItemChanged(int position) {
        RecentFragment recentFragment = fragment;
        List pages = items;
        LinearLayout indicator = indicatorLayout;
        // Nothing is redrawn unless scrollAdapter.getRealItemCount() is positive.
        if (recentFragment.scrollAdapter.getRealItemCount() > 0) {
            // The raw position is mapped through scrollAdapter.getRealPosition before it is matched against
            // indicator indexes. If no index matches, every dot is drawn unselected.
            int convertedIndex = recentFragment.scrollAdapter.getRealPosition(position);
            // Example: with convertedIndex 2 and five dots, dot 2 becomes a largeSize square at
            // alpha 1, while dots 0, 1, 3 and 4 become normalSize squares at alpha 0.5.
            int largeSize = recentFragment.getResources().getDimensionPixelSize(R.dimen.item_padding_large);
            int normalSize = recentFragment.getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
            int spaceSize = recentFragment.getResources().getDimensionPixelSize(R.dimen.item_padding_small);
            for (int i = 0; i < pages.size(); i++) {
                boolean isSelected = i == convertedIndex;
                int circleSize = isSelected ? largeSize : normalSize;
                // beginDelayedTransition is started once per dot, before that dot's changes, so
                // the Fade records the changes that follow it.
                TransitionManager.beginDelayedTransition(indicator, new Fade());
                if (isSelected) {
                    ((CircleIndicator) pages.get(i)).setAlpha(1.0f);
                    ((CircleIndicator) pages.get(i)).setBackgroundResource(R.drawable.circle);
                } else {
                   ((CircleIndicator) pages.get(i)).setAlpha(0.5f);
                   ((CircleIndicator) pages.get(i)).setBackgroundResource(R.drawable.circle);
                }
                ((CircleIndicator) pages.get(i)).setLayoutParams(new LinearLayout.LayoutParams(circleSize, circleSize));
                ((ViewGroup.MarginLayoutParams) ((CircleIndicator) pages.get(i)).getLayoutParams()).setMargins(spaceSize, spaceSize, spaceSize, spaceSize);
            }
        }
    }
}
