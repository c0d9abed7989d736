package app.bralator.listeners;

import android.view.View;

/**
 * Attaching this makes a view clickable, so taps end there without effect.
 */
public final class BralaTorNoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Clicks are consumed without any action
    }
}
