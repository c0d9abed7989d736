/*
 * Shows the books the client recently visited as a lazily paged list. loadPage asks the web API
 * for 20 books per page through a BaseRequest built from the page number. Each VisitedViewHolder
 * row shows the cover, the title, the first creator and text and PDF labels for the book's
 * content. A tap on a row goes to ItemClickListener with code 6 and the bound book.
 */
package org.valrito.noorlib.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.model.BookBigDetails;
import org.valrito.noorlib.app.net.model.request.BaseRequest;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

@SuppressLint("ParcelCreator")
public class LastVisitedFragment extends
        SmartFragmentRecyclerView<BookBigDetails> implements Parcelable {

    public static final int initialValue = 0;

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.LAZY;
    }

    @Override
    public final DataResult<List<BookBigDetails>> loadPage(int pageNumber) {
        // The first argument is 20 times the zero-based page, so page 1 gives 0 and page 3 gives
        // 40; the second is fixed at 20.
        BaseRequest request = new BaseRequest(
                (pageNumber - 1) * 20,
                20);
        Service service = Service.getInstance();
        // Unlike the download and library lists, this request carries no language value.
        DataResult<List<BookBigDetails>> dataResult = service.
                execute(service.webApi.getClientLastVisitedBooks(request));
        return dataResult;
    }

    @Override
    public final ItemViewFactory createItemViewFactory() {
        return new FragmentItemViewFactory(
                9, this);
    }

    /**
     * No extra recycler setup is needed for this list.
     */
    @Override
    public final void initRecyclerView() {

    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Only delegates; the base class builds the whole view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A row for one visited book. Its fields are looked up in initializers, which run just after
     * the BaseItemView constructor, so they rely on that constructor having set up the row layout.
     */
    public class VisitedViewHolder extends BaseItemView<BookBigDetails> {
        public static final int defaultZero = 0;
        public final LastVisitedFragment owner = LastVisitedFragment.this;
        public final RelativeLayout rootLayout = findViewById(R.id.search_cell_root);
        public final ImageView coverImage = findViewById(R.id.cover_page);
        public final TextViewEx bookTitle = findViewById(R.id.book_title);
        public final TextViewEx authorName = findViewById(R.id.author);
        public final TextView pdfLabel = findViewById(R.id.search_cell_pdf);
        public final TextView textLabel = findViewById(R.id.search_cell_txt);

        public VisitedViewHolder(Context context) {
            super(context);
            TextViewEx visitedDate = findViewById(R.id.visited_date);
            FrameLayout downloadPermission = findViewById(R.id.download_permission);
        }

        @Override
        public final void bind(int position, BookBigDetails item) {
            // The title is set as given, even when it is null or empty.
            bookTitle.setText(item.getBookTitle());
            // Cleared first so a reused row shows no author when the new book has no creators,
            // rather than the previous book's author.
            authorName.setText(null);
            if (item.getCreators() != null && item.getCreators().size() > defaultZero)
                authorName.setText(item.getCreators().get(defaultZero).getCreatorFullName());
            Glide
                    .with(this)
                    .load(item.getCoverUrl())
                    .placeholder(R.drawable.no_cover)
                    .error(R.drawable.no_cover)
                    .into(coverImage);
            // The two labels are set on their own, so a row can show both, either or neither.
            textLabel.setVisibility(item.hasTextContent() ? View.VISIBLE : View.GONE);
            pdfLabel.setVisibility(item.hasImageContent() ? View.VISIBLE : View.GONE);
            // A new listener per bind keeps the click tied to the book now shown in this reused
            // row.
            rootLayout.setOnClickListener(new ItemClickListener(
                    this,
                    6,
                    item));
        }

        @Override
        public int getLayoutId() {
            return R.layout.visited_book_list_item;
        }
    }
}
