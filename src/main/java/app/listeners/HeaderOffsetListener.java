/*
 * Moves a toolbar vertically with the app bar offset so its position follows an anchor view's
 * height.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class HeaderOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final View toolbar;
    public final View anchor;

    public HeaderOffsetListener(View toolbar, View anchor) {
        this.toolbar = toolbar;
        this.anchor = anchor;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // For example, an anchor 100 px high with offset -40 gives a translation of -60. At offset
        // 0 the translation is -100.
        toolbar.setTranslationY(-anchor.getHeight() - i);
    }
}
