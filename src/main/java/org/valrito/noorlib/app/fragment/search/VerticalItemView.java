/*
 * Renders one search result section as a row holding a horizontally scrolling list. bind copies
 * the section's type onto each child item and sets the heading for the books and authors sections.
 * For "book" and "book-page" sections it wraps the section itself into a single SearchInputModel
 * and hides the heading and more button. Other sections show their own item list. It then attaches
 * a new HorizontalRecyclerViewAdapter over those items and wires the more button to dispatch the
 * section model.
 */
package org.valrito.noorlib.app.fragment.search;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.inputmodel.SearchInputModel;
import org.valrito.noorlib.app.net.inputmodel.SearchItemListInputModel;
import org.valrito.noorlib.app.net.inputmodel.SnippetInputModel;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemOffsetDecoration;

import app.ui.listener.ClickDispatcher;

public class VerticalItemView extends BaseItemView<SearchItemListInputModel> {

    public TextView titleView;
    public RecyclerView horizontalList;
    public TextView moreButton;
    /**
     * Replaced on each bind, so after bind it is the list the attached adapter shows.
     */
    public List<SearchInputModel> items = new ArrayList<>();

    public Callback callback;

    public VerticalItemView(Context context, Callback callback) {
        super(context);

        this.callback = callback;
        titleView = findViewById(R.id.tvTitle);
        horizontalList = findViewById(R.id.rvHorizontal);
        moreButton = findViewById(R.id.btnMore);
    }

    @Override
    public final void bind(int position, SearchItemListInputModel data) {
        SearchItemListInputModel model = (SearchItemListInputModel) data;
        if (model.getItemList() != null && model.getItemList().size() > 0) {
            for (SearchInputModel item : model.getItemList()) {
                // The adapter decides each row's layout and placeholder from the item's type, so
                // items inherit the type of their section.
                item.setType(model.getType());
            }
        }
        // Only these two types set the heading text; other types leave whatever text the view
        // already had.
        if (model.getType().equals("special-books")) {
            titleView.setText(getContext().getString(R.string.books));
        }
        if (model.getType().equals("special-authors")) {
            titleView.setText(getContext().getString(R.string.author));
        }
        if (model.getType().equals("book-page") || model.getType().equals("book")) {
            ArrayList<SnippetInputModel> snippents = new ArrayList<>();
            // A "book" section takes all its snippets, while a "book-page" section takes only its
            // single snippet, so the adapter always receives a list.
            if (model.getType().equals("book")) {
                snippents.addAll(model.getSnippetList());
            } else {
                snippents.add(model.getSnippet());
            }
            items = new ArrayList<>();
            items.add(new SearchInputModel(model.getMatchListTotalCount(), model.getBookId(), model.getTitle(), snippents, model.getCreatorList(), model.getThumbnailUrl(), model.getType()));
            titleView.setVisibility(GONE);
            moreButton.setVisibility(GONE);
        } else {
            items = model.getItemList();
            moreButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        }
        HorizontalRecyclerViewAdapter adapter = new HorizontalRecyclerViewAdapter(getContext(), items, callback);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(8, 8, 8, 8);
        // bind runs again each time this view is reused, and every added decoration would stack
        // another 8-unit offset, so only the first one is added.
        if (horizontalList.getItemDecorationCount() == 0) {
            horizontalList.addItemDecoration(itemDecoration);
        }
        horizontalList.setHasFixedSize(true);
        // reverseLayout is true, so the first item is placed at the end edge of the row.
        horizontalList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true));
        horizontalList.setAdapter(adapter);
        horizontalList.setNestedScrollingEnabled(false);
        horizontalList.getRecycledViewPool().clear();

        // The more button dispatches the whole section model, not a single item.
        moreButton.setOnClickListener(new ClickDispatcher(this, 5, model));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vertical;
    }

    public interface Callback {

    }
}
