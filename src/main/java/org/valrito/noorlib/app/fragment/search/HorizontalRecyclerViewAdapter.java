/*
 * Shows a list of search result items in one of two row layouts. Items of type "book" or
 * "book-page" get a detailed card with title, creators, snippet text, volume and page, and match
 * count; any other item gets a cover image and title. getItemViewType picks view type 0 or 1,
 * onCreateViewHolder inflates the matching layout and holder for that type, and onBindViewHolder
 * casts the holder back and fills it from the model at that position. Each bound holder is marked
 * non-recyclable and its row gets a click listener carrying its model.
 */
package org.valrito.noorlib.app.fragment.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.inputmodel.SearchInputModel;
import org.valrito.noorlib.app.net.inputmodel.SnippetInputModel;
import org.valrito.noorlib.app.text.NBKParser;

import app.ui.listener.ClickDispatcher;

public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * May be null: getItemCount then reports 0 rows and getItemViewType falls back to type 1.
     */
    public List<SearchInputModel> models;
    public Context context;
    public VerticalItemView.Callback callback;

    public HorizontalRecyclerViewAdapter(Context context, List<SearchInputModel> models, VerticalItemView.Callback callback) {
        this.context = context;
        this.models = models;
        this.callback = callback;
    }

    @Override
    public final int getItemCount() {
        if (models != null)
            return models.size();
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // A null list or a null entry is treated as a cover row (type 1).
        if (models == null || models.get(position) == null)
            return 1;
        SearchInputModel model = models.get(position);
        // Only "book" and "book-page" map to the card layout (type 0); for example
        // "special-authors" gives 1.
        if (model.getType().equals("book") || model.getType().equals("book-page")) {
            return 0;
        }
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        SearchInputModel model = models.get(position);
        if (viewHolder.getItemViewType() == 0) {
            // The type is checked again, with a null guard, before the holder is cast to the card
            // holder.
            if (model.getType() != null && (model.getType().equals("book") || model.getType().equals("book-page"))) {
                HorizontalBookPageViewHolder bookPageViewHolder = (HorizontalBookPageViewHolder) viewHolder;
                bookPageViewHolder.titleView.setText(Html.fromHtml(model.getTitle()));
                String authorText = "";
                String snippetText = "";
                String volumePageText = "";
                // Creators with a null role are skipped. The first creator with a role writes
                // "role : name", and later ones only append "، name", so the role label appears
                // once; roles on X and Y give "role : X، Y".
                for (SearchInputModel.Creator creator : model.getCreators() != null ? model.getCreators() : new ArrayList<SearchInputModel.Creator>()) {
                    if (creator.getRole() != null) {
                        if (authorText.isEmpty()) {
                            authorText += creator.getRole().concat(" : ").concat(creator.getName());
                        } else {
                            authorText += "، ".concat(creator.getName());
                        }
                    }
                }
                // Snippet texts are joined in list order with no separator, and null snippets are
                // ignored.
                for (SnippetInputModel snippet : model.getSnippetList() != null ? model.getSnippetList() : new ArrayList<SnippetInputModel>()) {
                    if (snippet != null) {
                        if (snippet.getText() != null) {
                            snippetText += snippet.getText();
                        }
                        // only the last snippet's volume and page are shown
                        volumePageText = context.getString(R.string.volume).concat(snippet.getVolumeNumber() + " - ").concat(context.getString(R.string.page)).concat(" " + snippet.getPageNumber());
                    }
                }
                bookPageViewHolder.authorView.setText(authorText);
                bookPageViewHolder.volumePageView.setText(volumePageText);
                bookPageViewHolder.snippetView.setText(NBKParser.parse(snippetText));
                // The total match count is passed as a string into the count_number_found format
                // resource.
                bookPageViewHolder.totalCountView.setText(String.format(context.getString(R.string.count_number_found), String.valueOf(model.getMatchListTotalCount())));
            }
        } else {
            HorizontalViewHolder horizontalViewHolder = (HorizontalViewHolder) viewHolder;
            // Falls back to the model's name when it has no title; either value is parsed as HTML.
            horizontalViewHolder.titleView.setText(Html.fromHtml(model.getTitle() == null ? model.getName() : model.getTitle()));
            // Authors rows use the author placeholder while the cover loads, and every other type
            // uses the no-cover drawable.
            Glide.with(context).load(model.getCoverUrl()).placeholder(model.getType() != null && model.getType().equals("special-authors") ? context.getResources().getDrawable(R.drawable.author_placeholder) : context.getResources().getDrawable(R.drawable.no_cover)).into(horizontalViewHolder.coverImageView);
        }
        // Keeps this holder out of the recycled pool, so RecyclerView inflates new holders instead
        // of rebinding this one for other positions.
        viewHolder.setIsRecyclable(false);
        // The listener is replaced on each bind, so it always carries the model of the current
        // position.
        viewHolder.itemView.setOnClickListener(new ClickDispatcher(this, 4, model));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BaseViewHolder viewHolder;
        // i is the value returned by getItemViewType: 0 inflates the book-page card, and any other
        // value inflates the cover row.
        if (i == 0) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_horizontal_book_page, viewGroup, false);
            viewHolder = new HorizontalBookPageViewHolder(v1);
        } else {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_horizontal, viewGroup, false);
            viewHolder = new HorizontalViewHolder(v1);
        }
        return viewHolder;
    }

    /**
     * Shared base type, so onBindViewHolder can cast once before branching on the view type.
     */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HorizontalViewHolder extends BaseViewHolder {

        public TextView titleView;
        public RoundedImageView coverImageView;

        public HorizontalViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            coverImageView = itemView.findViewById(R.id.cover_image);
        }
    }

    public class HorizontalBookPageViewHolder extends BaseViewHolder {

        public TextView snippetView;
        public TextView authorView;
        public TextView volumePageView;
        public TextView titleView;
        public TextView totalCountView;

        public HorizontalBookPageViewHolder(View itemView) {
            super(itemView);
            snippetView = itemView.findViewById(R.id.snippet);
            authorView = itemView.findViewById(R.id.author);
            volumePageView = itemView.findViewById(R.id.vol_page);
            titleView = itemView.findViewById(R.id.book_title);
            totalCountView = itemView.findViewById(R.id.total_count);
        }
    }
}
