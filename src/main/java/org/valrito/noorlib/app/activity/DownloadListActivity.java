/*
 * Hosts a single DownloadFragment in a FrameLayout built in code, passing the launching intent's
 * extras as its arguments. That fragment goes on the back stack. Back presses therefore pop nested
 * fragments while more than one entry exists, and otherwise finish the activity.
 */
package org.valrito.noorlib.app.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorlib.app.fragment.DownloadFragment;

public class DownloadListActivity extends BaseActivity {

    @Override
    public final void onBackPressed() {
        // The first DownloadFragment is itself a back-stack entry. Popping it would leave an empty
        // frame, so with one entry left the activity finishes instead.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // The same id, 1372, is the container passed to replace below, so both must change
        // together.
        frameLayout.setId(1372);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                -1, -1));
        this.setContentView(frameLayout);
        // Without extras no fragment is added and the screen stays empty.
        // A recreated screen keeps the fragment restored with it.
        if (savedInstanceState == null && this.getIntent() != null) {
            if (this.getIntent().getExtras() != null) {
                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                Fragment downloadFragment = new DownloadFragment();
                downloadFragment.setArguments(this.getIntent().getExtras());
                fragmentTransaction.replace(1372, downloadFragment, null);
                fragmentTransaction.addToBackStack("download");
                fragmentTransaction.commit();
            }
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        // Every item is reported as handled, not only home.
        return true;
    }
}
