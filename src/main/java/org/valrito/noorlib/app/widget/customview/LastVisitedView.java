/*
 * Shows the user's recently visited books as a horizontal row of cover-and-title items inside a
 * vertical layout inflated from last_gallery_view. The constructor wires a reversed horizontal
 * LinearLayoutManager and the adapter to the RecyclerView. loadRecentBooks then reads the visited
 * list synchronously from the CacheManagerNL singleton and hands it to the adapter only when it
 * has items. The adapter keeps the list it is given, rebuilds the row's spacing decoration from
 * its size, and binds each VisitedBook's cover through Glide and its title. Item clicks are routed
 * through ViewHolderClickListener with code 0.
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

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.marshalchen.ultimaterecyclerview.grid.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import listener.ViewHolderClickListener;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.VisitedBook;
import org.valrito.noorlib.service.CacheManagerNL;

public class LastVisitedView extends LinearLayout {

    /**
     * Public, and this class sets no click handler on it, so any handler must be attached from
     * outside.
     */
    public TextView showAllButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LastVisitedRecyclerAdapter adapter;
    public ProgressBar progressBar;
    private boolean loaded = false;

    public LastVisitedView(Context context , AttributeSet attributeSet){
        super(context,attributeSet );
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.last_gallery_view, this);

        showAllButton = findViewById(R.id.visited_all);

        recyclerView = findViewById(R.id.recent_book_recycler);


        // Reverse layout flips the order items are placed along the row, and stack-from-end
        // anchors a list shorter than the row to the end edge rather than the start.
        layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        progressBar = findViewById(R.id.recent_progress);


        // The adapter gets the RecyclerView itself so setBooks can clear and replace its item
        // decorations.
        adapter = new LastVisitedRecyclerAdapter(this.getContext(), recyclerView);
        adapter.setListener(new LayoutListener(this));
        recyclerView.setAdapter(adapter);

    }


    public void loadRecentBooks() {

        loaded = true;
        CacheManagerNL cacheManagerNL = CacheManagerNL.getInstance();
        ArrayList<VisitedBook> visitedBooks = cacheManagerNL.getVisitedBooks();

        // An empty cached list is ignored, leaving the adapter's previous list and decoration in
        // place.
        if (visitedBooks.size() > 0) {

            // The adapter keeps this same list object rather than a copy.
            adapter.setBooks(visitedBooks);


            if (visitedBooks.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }




    public static class LastVisitedRecyclerAdapter extends RecyclerView.Adapter<LastVisitedRecyclerAdapter.ViewHolder> {

        private final Context context;
        private final RecyclerView recyclerView;
        private LastVisitedListener listener;
        /**
         * Starts empty so getItemCount returns 0 until setBooks is called.
         */
        private List<VisitedBook> books = new ArrayList<>();

        LastVisitedRecyclerAdapter(Context context, RecyclerView recyclerView) {
            this.context = context;
            this.recyclerView = recyclerView;
        }

        @Override
        public @NonNull
        ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_read_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            VisitedBook book = books.get(position);
            // The no_cover drawable shows while the image loads and stays if loading fails.
            Glide.with(context)
                    .load(book.getCoverImageUrl())
                    .placeholder(org.valrito.noorlib.R.drawable.no_cover)
                    .error(org.valrito.noorlib.R.drawable.no_cover)
                    .into(holder.cover);
            holder.title.setText(book.getBookTitle());
            // The bound book and its bind-time position go on the item view under two tag keys, so
            // they can be read back from the view itself.
            holder.itemView.setTag(R.id.tag_item, book);
            holder.itemView.setTag(R.id.tag_pos, position);
        }

        @Override
        public int getItemCount() {
            return books.size();
        }


        void setListener(LastVisitedListener listener) {
            this.listener = listener;
        }

        void setBooks(List<VisitedBook> books) {
            this.books = books;

            // Removing index 0 repeatedly works because each removal shifts the rest down, so the
            // loop ends with no decorations left.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);//Remove all previous View Decoration for getting right position border
            }
            // For example, 5 books give a span count of 5, so the spacing is set for exactly that
            // many items in the row.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(books.size(), context.getResources().getDimensionPixelSize(R.dimen.item_padding_large)));//We fix decoration maximum border space for this based on data item count
            // The whole list is swapped, so every visible item is rebound.
            notifyDataSetChanged();
        }

        public interface LastVisitedListener {

        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            final RoundedImageView cover;
            final TextViewEx title;


            ViewHolder(View view) {
                super(view);
                LinearLayout linearLayout = view.findViewById(R.id.last_item_root);
                cover = view.findViewById(R.id.cover_image);
                title = view.findViewById(R.id.last_item_title);

                // Created once per holder with code 0; NewBookListView's holders pass 1 instead.
                view.setOnClickListener(new ViewHolderClickListener(this, 0));

            }


        }

    }
}
