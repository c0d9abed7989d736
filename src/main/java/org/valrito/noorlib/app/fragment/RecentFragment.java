/*
 * Shows up to ten most recently visited pages in a full-width dialog over a blurred snapshot of
 * the activity's screen. Pages come from CacheManagerNL into a RecentRecyclerAdapter, wrapped in
 * an InfiniteScrollAdapter on a horizontal DiscreteScrollView, with one dot per real item handled
 * by IndicatorPageChangeListener. The host activity must implement OnFragmentInteractionListener,
 * checked in onAttach, and its onDismissed is called when the dialog closes. The fragment
 * registers with EventBus at the end of onCreateView and unregisters in onDetach; in between, a
 * posted Configuration redraws the blurred background.
 */
package org.valrito.noorlib.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import java.util.ArrayList;
import java.util.List;

import app.listeners.IndicatorPageChangeListener;
import app.listeners.MultiFragmentClickListener;
import app.listeners.PlaceholderClickListener;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.components.BlurTransformation;
import org.valrito.noorlib.app.components.CircleIndicator;
import org.valrito.noorlib.app.components.RecentRecyclerAdapter;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.service.CacheManagerNL;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the RecentRecyclerAdapter's itemSelectedListener, set in onCreateView.
 */
public class RecentFragment extends DialogFragment implements DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, RecentRecyclerAdapter.RecentItemSelectedListener {

    public static final int DEFAULT_INDEX = 0;
    public InfiniteScrollAdapter scrollAdapter;
    public OnFragmentInteractionListener listener;
    public ImageView backgroundView;

    public RecentFragment() {
        // Required empty public constructor
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnConfigChanged(Configuration configuration) {
        // The isAdded() check keeps a null result from createBlurredBackground from blanking the
        // image.
        if (isAdded()) {
            backgroundView.setImageBitmap(createBlurredBackground());
        }
    }

    /**
     * Returns null unless isAdded() is true and there is an activity. Otherwise it snapshots the
     * content view, scales it to a quarter of the display size (for example 1080x1920 to 270x480)
     * and blurs that. A display side under 4 pixels gives 0, and createScaledBitmap throws.
     */
    public Bitmap createBlurredBackground() {
        Activity activity = this.getActivity();
        if (this.isAdded() && activity != null) {
            // The content view is captured through its drawing cache, which is enabled just for
            // this and destroyed right after scaling.
            final View v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            v.setDrawingCacheEnabled(true);
            Bitmap bmp = v.getDrawingCache();
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int w = activity.getWindowManager().getDefaultDisplay().getWidth();
            int h = activity.getWindowManager().getDefaultDisplay().getHeight();
            Bitmap lowResBmp = Bitmap.createScaledBitmap(bmp, w >> 2, h >> 2, false);
            v.setDrawingCacheEnabled(false);
            v.destroyDrawingCache();
            return new BlurTransformation(this.getContext()).transform(null, lowResBmp, w, h);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here with a RuntimeException naming that host.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        int resId = R.id.bottom_nav_dashboard;
        if (args != null) {
            resId = args.getInt("id", resId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recent, container, false);

        // requestFeature must run before the dialog's content is set, which DialogFragment does
        // after onCreateView returns; calling it later throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the layout itself, including the blurred
        // image, is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        requireDialog();
        view.findViewById(R.id.close).setOnClickListener(new MultiFragmentClickListener(3, this));

        backgroundView = (ImageView) view.findViewById(R.id.recent_bg_iv);
        if (isAdded()) {
            backgroundView.setImageBitmap(createBlurredBackground());
        }
        DiscreteScrollView itemPicker = (DiscreteScrollView) view.findViewById(R.id.picker);
        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        final RecentRecyclerAdapter adapter = new RecentRecyclerAdapter();
        adapter.itemSelectedListener = this;
        // A null list from the cache becomes empty, and copying into new ArrayLists keeps edits
        // through subList or the adapter off the cached list.
        List<LocalLastVisitedPage> pageList = new ArrayList<LocalLastVisitedPage>((CacheManagerNL.getInstance().getLastVisitedPages() != null) ? CacheManagerNL.getInstance().getLastVisitedPages() : new ArrayList<LocalLastVisitedPage>());
        List<LocalLastVisitedPage> recentList = new ArrayList<LocalLastVisitedPage>(pageList);
        List<LocalLastVisitedPage> sublist = recentList;
        // Only the first ten are kept: 14 pages give indexes 0 to 9, while 6 pages give all 6.
        // subList is a view of recentList, a local copy.
        if (recentList.size() >= 10) {
            sublist = recentList.subList(0, 10);
        }
        adapter.items = sublist;
        // With no pages the empty message shows, while the clear button and indicator row turn
        // INVISIBLE and keep their space.
        view.findViewById(R.id.recent_is_empty).setVisibility((sublist.isEmpty()) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.clear_all_recent).setVisibility((sublist.isEmpty()) ? View.INVISIBLE : View.VISIBLE);
        View mIndicator = view.findViewById(R.id.indicator);
        mIndicator.setVisibility((sublist.isEmpty()) ? View.INVISIBLE : View.VISIBLE);
        // InfiniteScrollAdapter wraps the list so scrolling loops; getRealItemCount gives the
        // unwrapped size used for the dots.
        scrollAdapter = new InfiniteScrollAdapter<>(adapter);

        itemPicker.setAdapter(scrollAdapter);
        itemPicker.setItemTransitionTimeMillis(500);
        itemPicker.setSlideOnFling(true);
        itemPicker.setOverScrollEnabled(true);

        LinearLayout parent = (LinearLayout) view.findViewById(R.id.indicator);
        // Sized for one dot per item and handed to the listener before the loop below fills it.
        final ArrayList<View> indicators = new ArrayList<>(scrollAdapter.getRealItemCount());
        IndicatorPageChangeListener listener = new IndicatorPageChangeListener(this, indicators, parent);
        itemPicker.addOnItemChangedListener(listener);

        for (int i = 0; i < scrollAdapter.getRealItemCount(); i++) {
            CircleIndicator indicatorView = new CircleIndicator(this.getContext());
            // Each dot is tagged with its item index, from 0 to count minus 1, and gets a
            // PlaceholderClickListener with argument 1.
            indicatorView.setTag(Integer.valueOf(i));
            indicatorView.setOnClickListener(new PlaceholderClickListener(1));
            indicators.add(indicatorView);
            parent.addView(indicators.get(i));
            // Layout params exist only after addView, so sizing comes after it: each dot is an
            // item_padding_normal square with item_padding_small on every side. The cast to
            // MarginLayoutParams holds because LinearLayout gives its children
            // LinearLayout.LayoutParams.
            indicators.get(i).getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
            indicators.get(i).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
            ViewGroup.MarginLayoutParams myLayoutParams = (ViewGroup.MarginLayoutParams) indicators.get(i).getLayoutParams();
            int pad = getResources().getDimensionPixelSize(R.dimen.item_padding_small);
            myLayoutParams.setMargins(pad, pad, pad, pad);
        }
        // The clear button's listener receives the same sublist the adapter shows and the root
        // view.
        view.findViewById(R.id.clear_all_recent).setOnClickListener(new ActionClickListener(1, this, sublist, view));

        // Pairs with EventBus.getDefault().unregister(this) in onDetach.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onCurrentItemChanged(int position) {

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDetach clears listener, so a dismiss after that point notifies no one.
        if (listener != null) {
            listener.onDismissed();
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        // The dialog window exists once the dialog is shown, so its size is set here: full display
        // width and full parent height.
        int width = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * The host activity implements this, and onAttach casts to it.
     */
    public interface OnFragmentInteractionListener {

        void onDismissed();

        void onLastVisitedPageSelected(LocalLastVisitedPage lastVisitedPage);
    }


}
