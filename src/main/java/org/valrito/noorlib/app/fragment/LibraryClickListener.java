/*
 * Opens the book list of one library when its row is tapped. The owning fragment's item-click
 * listener works as a gate. When it is set, it is cast to ArcAppBarFragment, and that fragment's
 * activity replaces the whole content with a new app-bar fragment wrapping a
 * LibraryBookListFragment for the tapped library. When it is null, the tap does nothing.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorlib.app.net.model.LibraryInfo;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;

public final class LibraryClickListener implements View.OnClickListener {
    public final LibraryListFragment.LibraryViewHolder holder;
    public final LibraryInfo info;

    @Override
    public final void onClick(View view) {
        final LibraryListFragment.LibraryViewHolder holder = this.holder;
        final LibraryInfo info = this.info;
        // The listener object itself is not called; it only has to be non-null, and its activity
        // provides the fragment manager.
        final BaseItemView.OnItemClickListener<LibraryInfo> onItemClickListener = holder.fragment.itemClickListener;
        if (onItemClickListener != null) {
            final ArcAppBarFragment arcAppBarFragment = (ArcAppBarFragment)onItemClickListener;
            final ArcAppBarFragment appBarFragmentClick = new ArcAppBarFragment();
            final int specialId = info.getSpecialId();
            final int defaultZero = LibraryBookListFragment.defaultZero;
            final Bundle bundle = new Bundle();
            // The library is passed by its special id under the key libId, and its special title
            // becomes the app-bar title.
            bundle.putInt("libId", specialId);
            final Fragment fragment = new LibraryBookListFragment();
            fragment.setArguments(bundle);
            appBarFragmentClick.setContent(fragment, info.getSpecialTitle());
            final FragmentTransaction transaction = arcAppBarFragment.getActivity().getSupportFragmentManager().beginTransaction();
            // Replacing android.R.id.content covers the activity's whole content area, and
            // addToBackStack lets the back button bring the previous screen back.
            transaction.replace(android.R.id.content, appBarFragmentClick, null);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public LibraryClickListener(final LibraryListFragment.LibraryViewHolder holder, final LibraryInfo info, final int n) {
        this.holder = holder;
        this.info = info;
    }
}
