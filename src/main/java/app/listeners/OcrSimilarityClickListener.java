/*
 * Opens the OCR similarity screen for one stored request id. Each click builds a new
 * OcrSimilarityFragment, puts the id in its arguments under the key "requestId", and hands it to
 * MainActivity.replaceFragment.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.OcrFragment;
import org.valrito.noorlib.app.fragment.OcrSimilarityFragment;

public final class OcrSimilarityClickListener implements View.OnClickListener {
    public final OcrFragment fragment;
    public final long requestId;

    public OcrSimilarityClickListener(OcrFragment fragment, long id) {
        this.fragment = fragment;
        requestId = id;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        long requestId = this.requestId;
        // requireActivity() throws if the fragment is not attached, and the cast requires the host
        // activity to be a MainActivity.
        MainActivity mainActivity = (MainActivity) fragment.requireActivity();
        Bundle bundle = new Bundle();
        bundle.putLong("requestId", requestId);
        Fragment similarityFragment = new OcrSimilarityFragment();
        similarityFragment.setArguments(bundle);
        mainActivity.replaceFragment(similarityFragment);
    }
}
