/*
 * Shows the user's download requests as a lazily paged list. loadPage fetches page N as 20 items
 * from offset (N - 1) * 20, in the current app language. Each DownListItem row shows the book's
 * cover, title and first creator. It also shows the request's selected sections in a nested,
 * non-scrolling list fed by its own ListAdapter, and the latest processing step, coloured by
 * whether a download link exists. Taps on the link, expand button, cover and title go to
 * DownloadItemClickListener with codes 0, 1, 2 and 3, carrying the item bound at that time.
 */
package org.valrito.noorlib.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;

import org.valrito.android.widget.ButtonEx;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.cells.DownloadFileInfoCell;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.inputmodel.DownloadRequestDetail;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.DividerItemDecorationEx;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

@SuppressLint("ParcelCreator")
public class DownloadHistorySmartFragment extends
        SmartFragmentRecyclerView<DownloadRequestDetail> implements Parcelable {

    public static final int initialValue = 0;

    /**
     * Page numbers start at 1: page 1 asks for offset 0 and page 3 for offset 40, each with a
     * count of 20. The DataResult from Service.execute is handed back as it is.
     */
    @Override
    public final DataResult<List<DownloadRequestDetail>> loadPage(int pageNumber) {
        Service service = Service.getInstance();
        // The current app language goes with every page request, so each page is fetched in
        // whatever language is set when that page loads.
        final String lang = Lingver.getInstance().getLanguage();
        DataResult<List<DownloadRequestDetail>> dataResult = service.execute(
                service.webApi.getUserDownloadRequests(lang, (pageNumber - 1) * 20, 20));
        return dataResult;
    }

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.LAZY;
    }

    @Override
    public final ItemViewFactory createItemViewFactory() {
        return new FragmentItemViewFactory(8, this);
    }

    /**
     * Nothing to add here; the recycler tweaks are made in onCreateView after the base view
     * exists.
     */
    @Override
    public final void initRecyclerView() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must be built first, because the next two lines use recyclerView through
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.mRecyclerView.setNestedScrollingEnabled(true);
        // Dropping the cached row views means no row view left over from an earlier list is reused
        // here.
        recyclerView.mRecyclerView.getRecycledViewPool().clear();
        return view;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so a parcel of this fragment carries none of its state, not even the
     * loaded pages.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * One row per download request. Field initializers run right after the BaseItemView
     * constructor, so the three lookups below depend on that constructor having set up the row
     * layout.
     */
    public class DownListItem extends BaseItemView<DownloadRequestDetail> {
        public static final int defaultZero = 0;
        public final DownloadHistorySmartFragment fragment = DownloadHistorySmartFragment.this;
        public RoundedImageView coverImage = findViewById(R.id.cover_image);
        public TextViewEx bookTitle = findViewById(R.id.book_title);
        public TextViewEx bookCreator = findViewById(R.id.book_creator);
        public ButtonEx expandButton;
        public RecyclerView downloadList;
        public ListAdapter adapter;
        public TextView lastStepText, descriptionText, downloadLinkText;

        /**
         * Builds the row's nested section list once; later binds only swap the adapter's items.
         */
        public DownListItem(Context context) {
            super(context);
            findViewById(R.id.open_book);
            expandButton = findViewById(R.id.expand_more);
            downloadList = findViewById(R.id.download_list);
            lastStepText = findViewById(R.id.request_last_step);
            descriptionText = findViewById(R.id.description_request);
            downloadLinkText = findViewById(R.id.download_link);
            downloadList.setNestedScrollingEnabled(true);
            // The inner list refuses vertical scrolling, so it never scrolls by itself and drags
            // over it move the outer list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            downloadList.setLayoutManager(layoutManager);
            FragmentActivity activity = DownloadHistorySmartFragment.this.getActivity();
            // The divider decoration is built with the fragment's activity, while the drawable is
            // looked up through the row's own context.
            DividerItemDecorationEx itemDecorationEx = new DividerItemDecorationEx(activity);
            Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider_dark);
            itemDecorationEx.setDivider(divider);

            downloadList.addItemDecoration(itemDecorationEx);
            // A single adapter per row, kept for the row's lifetime and refilled by bind.
            adapter = new ListAdapter();
            downloadList.setAdapter(adapter);
        }

        @Override
        public final void bind(int position, DownloadRequestDetail item) {
            // A null item leaves every view as the last bind left it. A null book info does the
            // same for cover, title and creator only.
            if (item == null) return;
            if (item.getBookInfo() != null) {
                if (item.getBookInfo().getCoverUrl() != null)
                    Glide
                            .with(this)
                            .load(item.getBookInfo().getCoverUrl())
                            .placeholder(R.drawable.no_cover)
                            .error(R.drawable.no_cover)
                            .into(coverImage);
                else {
                    // A pending load for the row's previous request must not land here.
                    Glide.with(this).clear(coverImage);
                    coverImage.setImageResource(R.drawable.no_cover);
                }
                // Title and creator are shown only when present, else cleared, and the creator
                // comes from the first creator entry only.
                if (item.getBookInfo().getBookTitle() != null
                        && !item.getBookInfo().getBookTitle().isEmpty())
                    bookTitle.setText(item.getBookInfo().getBookTitle());
                else bookTitle.setText(null);
                if (item.getBookInfo().getCreators() != null
                        && item.getBookInfo().getCreators().size() > 0)
                    bookCreator.setText(item.getBookInfo().getCreators().get(0).getCreatorFullName());
                else bookCreator.setText(null);
            }
            // With more than one section only the first is listed and the expand button appears.
            // For example, 3 sections give subList(0, 1), one entry, and tapping expand (code 1)
            // is left to the listener.
            if (item.getSelectedSections() != null && item.getSelectedSections().size() > 1) {
                adapter.items = item.getSelectedSections().subList(0, 1);
                adapter.notifyDataSetChanged();
                expandButton.setVisibility(View.VISIBLE);
            } else {
                expandButton.setVisibility(View.GONE);
                // With zero or one section all are listed and the button is gone; a null list
                // becomes an empty one, so getItemCount returns 0 instead of failing.
                adapter.items = item.getSelectedSections() != null ? item.getSelectedSections() : new ArrayList<>();
                adapter.notifyDataSetChanged();
            }

            if (item.getDownloadRequestProcessDetails() != null &&
                    item.getDownloadRequestProcessDetails().size() > 0) {
                // The last process entry is taken as the current step: with 4 entries, index 3 is
                // shown.
                DownloadRequestDetail.DownloadRequestProcessDetails details =
                        item.getDownloadRequestProcessDetails().get(
                                item.getDownloadRequestProcessDetails().size() - 1
                        );
                if (details != null) {
                    lastStepText.setText(details.getDownloadStepTitle());
                    // A non-empty download link marks the request as ready: the link is shown and
                    // the step gets green text and the green dot. Otherwise the link is hidden
                    // and the step is orange with the plain dot.
                    if (item.getDownloadLink() != null && !item.getDownloadLink().isEmpty()) {
                        downloadLinkText.setVisibility(View.VISIBLE);
                        downloadLinkText.setText(DownloadHistorySmartFragment.this.getActivity().
                                getString(R.string.download_link));

                        // Code 0 marks a tap on the download link; the listener receives this row
                        // and the item bound right now.
                        downloadLinkText.setOnClickListener(new DownloadItemClickListener(this,
                                item,
                                0));
                        downloadLinkText.setTextColor(getContext().getResources().
                                getColor(android.R.color.holo_blue_light));
                        lastStepText.setTextColor(getContext().getResources().
                                getColor(android.R.color.holo_green_dark));
                        lastStepText.setCompoundDrawablesWithIntrinsicBounds(defaultZero,
                                defaultZero,
                                R.drawable.ic_baseline_fiber_manual_record_24_green,
                                defaultZero);
                    } else {
                        downloadLinkText.setVisibility(View.GONE);
                        lastStepText.setTextColor(getContext().getResources().
                                getColor(android.R.color.holo_orange_light));
                        lastStepText.setCompoundDrawablesWithIntrinsicBounds(defaultZero,
                                defaultZero,
                                R.drawable.ic_baseline_fiber_manual_record_24, defaultZero);
                    }
                    // When the description is null the text view keeps whatever it held before.
                    if (details.getDescription() != null)
                        descriptionText.setText(details.getDescription());
                }
            }

            // New listeners are made on every bind so each one holds the item now shown in this
            // row, not one from an earlier bind.
            expandButton.setOnClickListener(new DownloadItemClickListener(this,
                    item,
                    1));
            coverImage.setOnClickListener(new DownloadItemClickListener(this,
                    item,
                    2));
            bookTitle.setOnClickListener(new DownloadItemClickListener(this,
                    item,
                    3));
        }

        @Override
        public int getLayoutId() {
            return R.layout.all_download_item;
        }

        /**
         * Raw adapter over the row's sections; bind replaces items wholesale and calls
         * notifyDataSetChanged, so no per-item change tracking is done.
         */
        public class ListAdapter extends RecyclerView.Adapter {
            /**
             * Starts empty, so a row has no section entries before its first bind.
             */
            public List<DownloadRequestDetail.Section> items = new ArrayList<>();

            @Override
            public final int getItemCount() {
                return items.size();
            }

            /**
             * The cast holds because onCreateViewHolder always creates a DownloadFileInfoCell.
             */
            @Override
            public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((DownloadFileInfoCell) holder.itemView).bindSection(items.get(position));
            }

            /**
             * viewType is ignored: every holder wraps a new DownloadFileInfoCell that fills the
             * width and wraps its height.
             */
            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                Context context = parent.getContext();
                DownloadFileInfoCell cell = new DownloadFileInfoCell(context);
                cell.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(cell);
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                public ViewHolder(DownloadFileInfoCell view) {
                    super(view);
                }
            }
        }
    }
}
