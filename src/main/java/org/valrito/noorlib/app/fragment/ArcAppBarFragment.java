/*
 * Hosts a content fragment under its own toolbar, taking the content and title either from
 * setContent or from navigation arguments parsed by ArcAppBarFragmentArgs. onCreate resolves those
 * values, onCreateView puts the title on the toolbar and installs it as the activity's support
 * action bar, and onViewCreated commits the content fragment into the placeholder and wires
 * refresh. While this fragment is resumed inside a PageActivity it hides that activity's own app
 * bar and shows it again on pause, unless showPageHeader is false.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;

import java.io.Serializable;

import app.listeners.MultiFragmentClickListener;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.net.model.LibraryInfo;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;

public class ArcAppBarFragment extends Fragment implements BaseItemView.OnItemClickListener<LibraryInfo>, Serializable {
    public Fragment contentFragment;
    public String title = "";
    public Toolbar toolbar;
    public boolean showPageHeader = true;
    /**
     * Set by setContent so that onCreate keeps the values given there instead of overwriting them
     * from the bundle.
     */
    public boolean argsApplied = false;

    public static ArcAppBarFragment newInstance() {
        Bundle args = new Bundle();
        ArcAppBarFragment fragment = new ArcAppBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The content is placed only once the view exists, since the placeholder is part of this
        // fragment's layout.
        if (contentFragment != null && getChildFragmentManager() != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.arc_fragment_ph, contentFragment, "");
            transaction.commit();
        }

        // Item clicks in a library list are routed back to this fragment as LibraryInfo items.
        if (contentFragment instanceof LibraryListFragment) {
            ((LibraryListFragment) contentFragment).itemClickListener = ArcAppBarFragment.this;
        }

        // For download history the refresh button is shown and one automatic refresh runs 5
        // seconds (5 * 1000 ms) later on the main thread; the null check covers content cleared by
        // then.
        if (contentFragment instanceof DownloadHistorySmartFragment) {
            view.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (contentFragment != null)
                        ((SmartFragmentRecyclerView) contentFragment).refresh();
                }
            }, 5 * 1000);

        }


        // Manual refresh treats the content as a SmartFragmentRecyclerView and asks it to reload.
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentFragment != null)
                    ((SmartFragmentRecyclerView) contentFragment).refresh();
            }
        });

    }

    /**
     * Call before the fragment is created: the title is applied in onCreateView and the content
     * committed in onViewCreated, so a later call does not change a view already built.
     */
    public void setContent(Fragment contentFragment, String title) {
        this.contentFragment = contentFragment;
        this.title = title;
        argsApplied = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && !argsApplied) {
            contentFragment = ArcAppBarFragmentArgs.fromBundle(getArguments()).getSmartFragment();
            title = ArcAppBarFragmentArgs.fromBundle(getArguments()).getTitle();
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.arc_app_bar_layout, container, false);
        AppBarLayout appBarLayout = view.findViewById(R.id.arc_appbar);
        toolbar = view.findViewById(R.id.arc_toolbar);
        toolbar.setTitle(title);
        MainActivity.applyToolbarFont(toolbar, getContext());
        // The host activity is cast to AppCompatActivity; the up arrow is enabled only when an
        // action bar was actually set.
        if (isAdded()) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // View.setElevation exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                toolbar.setElevation(4);
            }
        }
        toolbar.setNavigationOnClickListener(new MultiFragmentClickListener(1, this));
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Restores the activity app bar that onResume hid.
        if (getActivity() instanceof PageActivity && showPageHeader)
            ((PageActivity) getActivity()).appBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof PageActivity && showPageHeader)
            ((PageActivity) getActivity()).appBar.setVisibility(View.INVISIBLE);
    }

}
