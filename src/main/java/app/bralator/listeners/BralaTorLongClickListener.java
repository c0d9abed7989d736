/*
 * Long-press handler that shows a SmartToast with the book id from the fragment's bookMeta and
 * returns true, which consumes the long click so no regular click follows it.
 */
package app.bralator.listeners;

import android.view.View;

import org.valrito.noorlib.app.fragment.bralator.BralaTorFragment;
import org.valrito.noorlib.app.widget.Toast.SmartToast;

public final class BralaTorLongClickListener implements View.OnLongClickListener {
    public final BralaTorFragment fragment;

    @Override
    public final boolean onLongClick(View view) {
        BralaTorFragment fragment = this.fragment;
        SmartToast.make(fragment.requireContext(), String.valueOf(fragment.bookMeta.getBookId()), null, SmartToast.DEFAULT_COLOR, -1, 0, false, false).show();
        return true;
    }

    public BralaTorLongClickListener(BralaTorFragment fragment) {
        this.fragment = fragment;
    }
}
