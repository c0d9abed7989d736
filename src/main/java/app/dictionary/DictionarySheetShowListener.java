/*
 * Reacts to a BottomSheetDialog being shown on behalf of a DictionaryFragment by resizing and
 * expanding its sheet container, using the screen height read from the fragment's activity.
 */
package app.dictionary;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.dictionary.DictionaryFragment;

public final class DictionarySheetShowListener implements DialogInterface.OnShowListener {
    public final DictionaryFragment fragment;

    public DictionarySheetShowListener(DictionaryFragment fragment) {
        this.fragment = fragment;
    }

    // Stretches the bottom sheet to the full display height and expands it.
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The cast assumes the shown dialog is a BottomSheetDialog, and design_bottom_sheet is the
        // Material library's container id for the sheet content.
        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface)
                .findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.fragment.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        if (layoutParams != null) {
            layoutParams.height = heightPixels;
        }
        bottomSheet.setLayoutParams(layoutParams);
        // Without forcing the expanded state, the taller sheet would still open at its default
        // peek height rather than showing its full content.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
