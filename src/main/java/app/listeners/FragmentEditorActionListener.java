/*
 * Routes a text field's keyboard action key to its fragment. Action 0 expects a DownloadFragment
 * and any other value an OcrFragment, and the fragment is cast without a check. Returning true
 * marks the key event as consumed. Other IME actions return false, so default handling goes on.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.valrito.noorlib.app.fragment.DownloadFragment;
import org.valrito.noorlib.app.fragment.OcrFragment;

public final class FragmentEditorActionListener implements TextView.OnEditorActionListener {

    public final int action;
    public final Fragment fragment;

    public FragmentEditorActionListener(int action, Fragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (action) {
            case 0:
                DownloadFragment downloadFragment = (DownloadFragment) fragment;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done key acts as a tap on the start button, so that button's own click
                    // handling runs.
                    downloadFragment.startButton.performClick();
                    return true;
                } else {
                    return false;
                }
            default:
                OcrFragment ocrFragment = (OcrFragment) fragment;
                // Only the Search action starts the OCR search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ocrFragment.startSearch();
                    return true;
                } else {
                    return false;
                }
        }
    }
}
