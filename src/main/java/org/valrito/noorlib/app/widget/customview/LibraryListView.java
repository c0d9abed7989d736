/*
 * Shows a horizontal row of special library lists fetched from the web API, each as a text item.
 * The constructor inflates library_list_view and attaches a reversed horizontal layout manager and
 * the adapter. setLibListListener forwards a listener to the adapter, and loadLibraries enqueues a
 * request in the current app language. A successful result replaces the adapter's list and
 * rebuilds its spacing decoration, and every outcome hides the progress bar. Taps on an item's
 * text view go to a ClickDispatcher built with code 6, the current listener and the bound
 * LibraryInfo.
 */
package org.valrito.noorlib.app.widget.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.grid.GridSpacingItemDecoration;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;

import app.ui.listener.ClickDispatcher;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.model.LibraryInfo;
import org.valrito.noorlib.app.net.model.request.BaseRequest;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;

public class LibraryListView extends LinearLayout {

    public final TextView showAllButton;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final LibListRecyclerAdapter adapter;
    private final ProgressBar progressBar;

    public LibraryListView(Context context , AttributeSet attributeSet){
        super(context,attributeSet );
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.library_list_view, this);

        showAllButton = findViewById(R.id.lib_list_all);

        recyclerView = findViewById(R.id.lib_list_book_recycler);


        // Same reversed, end-anchored horizontal arrangement as LastVisitedView's row.
        layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        progressBar = findViewById(R.id.lib_list_progress);


        adapter = new LibListRecyclerAdapter(this.getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Call this before items bind: each bind captures the listener present at that moment.
     */
    public void setLibListListener(LibListRecyclerAdapter.LibListListener listener) {
        adapter.setListener(listener);
    }

    public void loadLibraries() {

            BaseRequest baseRequest = new BaseRequest(0,10);
            // The language is read when the request is built, so a later language change shows
            // only after another call.
            baseRequest.setLanguage(Lingver.getInstance().getLanguage());


            // The call is enqueued, so loadLibraries returns at once and the list changes only
            // when a callback runs.
            Service.getInstance().enqueue(Service.getInstance().webApi.getSpecialList(baseRequest), new ServiceResultCallback<List<LibraryInfo>>() {
                @Override
                public void onSuccess(List<LibraryInfo> result) {

                    // The adapter keeps this list object as its data.
                    adapter.setLibraries(result);
                    progressBar.setVisibility(GONE);
                }

                @Override
                public void onError(String message) {
                    // On error only the progress bar changes; the list shown before stays.
                    progressBar.setVisibility(GONE);
                }

                @Override
                public void onEmpty() {
                    // An empty reply likewise leaves the previous list in place.
                    progressBar.setVisibility(GONE);
                }
            });

    }

    public static class LibListRecyclerAdapter extends RecyclerView.Adapter<LibListRecyclerAdapter.ViewHolder> {

        private final Context             context;
        private final RecyclerView        recyclerView;
        /**
         * Public, and read at every bind to build that row's ClickDispatcher.
         */
        public        LibListRecyclerAdapter.LibListListener listener;
        private       List<LibraryInfo> libraries = new ArrayList<>();

        LibListRecyclerAdapter(Context context, RecyclerView recyclerView) {
            this.context = context;
            this.recyclerView = recyclerView;
        }

        @Override
        public @NonNull LibListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_list_view_item, parent, false);
            return new LibListRecyclerAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final LibListRecyclerAdapter.ViewHolder holder, int position) {
            // The index comes from holder.getLayoutPosition() rather than the position argument. The same value is
            // stored as the position tag.
            final LibraryInfo libraryInfo = libraries.get(holder.getLayoutPosition());
            int pos = holder.getLayoutPosition();


            // A new ClickDispatcher is made per bind; if the listener is still null here, that
            // null is what the row keeps until it is rebound.
            holder.cover.setOnClickListener(new ClickDispatcher(listener, 6,libraryInfo));

            holder.itemView.setTag(R.id.tag_item, libraryInfo);
            holder.itemView.setTag(R.id.tag_pos, pos);

            // The holder's cover field is a TextView, so the item shows the special title as text.
            holder.cover.setText(libraryInfo.getSpecialTitle());

        }

        @Override
        public int getItemCount() {
            return libraries.size();
        }

        void setListener(LibListRecyclerAdapter.LibListListener listener) {
            this.listener = listener;
        }

        void setLibraries(List<LibraryInfo> libraries) {
            this.libraries = libraries;

            // The loop clears every decoration, since each removal at 0 shifts the rest down.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);//Remove all previous View Decoration for getting right position border
            }
            // For example, 10 libraries give a span count of 10, matching the item count in the
            // row.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(libraries.size(), context.getResources().getDimensionPixelSize(R.dimen.item_padding_large)));//We fix decoration maximum border space for this based on data item count
            notifyDataSetChanged();
        }

        public interface LibListListener {

        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            final TextView      cover;

            ViewHolder(View view) {
                super(view);
                cover = view.findViewById(R.id.cover_image);
            }


        }

    }
}
