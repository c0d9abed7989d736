/*
 * Shows the newest books as a horizontal row of covers and titles, fetched from the web API for
 * logged-in users. loadNewBooks checks the INoorAccount login first. When logged out it only posts
 * a UserNotLoggedInEvent on the default EventBus; otherwise it shows the progress bar and enqueues
 * a request in the current app language. A non-empty success result is saved to CacheManagerNL and
 * shown, while an empty one falls back to the cached list, and errors show a toast. The adapter
 * binds covers through Glide, rebuilds spacing decoration per list, and routes clicks through
 * ViewHolderClickListener with code 1.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.marshalchen.ultimaterecyclerview.grid.GridSpacingItemDecoration;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;

import listener.ViewHolderClickListener;
import org.valrito.account.INoorAccount;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.UserNotLoggedInEvent;
import org.valrito.noorlib.app.net.model.BookBigDetails;
import org.valrito.noorlib.app.net.model.request.BaseRequest;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;
import org.greenrobot.eventbus.EventBus;

public class NewBookListView extends LinearLayout {

    private final RecyclerView recyclerView;
    private final NewBookRecyclerAdapter adapter;
    private final ProgressBar progressBar;
    private boolean loading = false;

    public NewBookListView(Context context , AttributeSet attributeSet){
        super(context,attributeSet );
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.new_book_gallery_view, this);

        TextView allTextView = findViewById(R.id.new_book_all);

        recyclerView = findViewById(R.id.new_book_book_recycler);


        // Not reversed, unlike the other rows here, so item 0 sits at the start edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        progressBar = findViewById(R.id.new_book_progress);


        adapter = new NewBookRecyclerAdapter(this.getContext(), recyclerView);
        // LayoutListener implements NewBookListener as well, so the same class serves this row and
        // LastVisitedView.
        adapter.setListener(new LayoutListener(this));
        recyclerView.setAdapter(adapter);

    }

    public void loadNewBooks() {
        if (INoorAccount.getInstance().isLoggedIn()) {
            loading = true;

            CacheManagerNL.getInstance().getNewBookList();
            // Shown before the request is sent; each of the three callbacks hides it again.
            progressBar.setVisibility(View.VISIBLE);

            BaseRequest baseRequest = new BaseRequest(0, 10);
            baseRequest.setLanguage(Lingver.getInstance().getLanguage());
            Service.getInstance().enqueue(Service.getInstance().webApi.getNewestBooks(baseRequest), new ServiceResultCallback<List<BookBigDetails>>() {
                @Override
                public void onSuccess(List<BookBigDetails> result) {

                    List<BookBigDetails> bookDetails;
                    // For example, 4 results are cached and shown, while 0 results show whatever
                    // list getNewBookList returns.
                    if (result.size() > 0) {
                        CacheManagerNL.getInstance().setNewBookList(result);
                        bookDetails = result;
                    } else {
                        bookDetails = CacheManagerNL.getInstance().getNewBookList();
                    }
                    // The adapter keeps this list object, which may be the one returned by the
                    // cache.
                    adapter.setBooks(bookDetails);

                    progressBar.setVisibility(GONE);
                }

                @Override
                public void onError(String message) {
                    // The server message is shown as a toast and the previous list stays.
                    SmartToast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(GONE);
                }

                @Override
                public void onEmpty() {
                    // Unlike an empty success result, onEmpty does not fall back to the cache; the
                    // list stays as it was.
                    progressBar.setVisibility(GONE);
                }
            });

        } else {
            // When logged out, no request is sent and the progress bar is left untouched.
            EventBus.getDefault().post(new UserNotLoggedInEvent());
        }
    }


    public static class NewBookRecyclerAdapter extends RecyclerView.Adapter<NewBookRecyclerAdapter.ViewHolder> {

        private final Context context;
        private final RecyclerView recyclerView;
        private NewBookListener listener;
        private List<BookBigDetails> books = new ArrayList<>();

        NewBookRecyclerAdapter(Context context, RecyclerView recyclerView) {
            this.context = context;
            this.recyclerView = recyclerView;
        }

        @Override
        public @NonNull
        ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses LastVisitedView's item layout, so both rows look up the same cover_image and
            // last_item_title ids.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_read_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // The index comes from holder.getAdapterPosition(), not the position argument, and the same value goes
            // into the position tag.
            BookBigDetails book = books.get(holder.getAdapterPosition());
            int pos = holder.getAdapterPosition();
            // no_cover stands in while the image loads and after a failed load.
            Glide.with(context)
                    .load(book.getCoverUrl())
                    .placeholder(org.valrito.noorlib.R.drawable.no_cover)
                    .error(org.valrito.noorlib.R.drawable.no_cover)
                    .into(holder.cover);
            holder.itemView.setTag(R.id.tag_item, book);
            holder.itemView.setTag(R.id.tag_pos, pos);
            holder.title.setText(book.getBookTitle());


        }

        @Override
        public int getItemCount() {
            return books.size();
        }


        void setListener(NewBookListener listener) {
            this.listener = listener;
        }

        void setBooks(List<BookBigDetails> books) {
            this.books = books;

            // Each removal at index 0 shifts the rest down, so the loop ends with none left.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);//Remove all previous View Decoration for getting right position border
            }
            // For example, 10 books give a span count of 10, one span per item in the row.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(books.size(), context.getResources().getDimensionPixelSize(R.dimen.item_padding_large)));//We fix decoration maximum border space for this based on data item count
            // The whole list is replaced, so every item is rebound.
            notifyDataSetChanged();
        }

        public interface NewBookListener {

        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            final RoundedImageView cover;
            final TextViewEx title;

            ViewHolder(View view) {
                super(view);
                cover = view.findViewById(R.id.cover_image);
                title = view.findViewById(R.id.last_item_title);

                view.setOnClickListener(new ViewHolderClickListener(this, 1));

            }


        }

    }
}
