/*
 * Search-result row for one library book: the constructor looks up the views of book_search_cell,
 * and bind fills them from a LibraryBookResult.Book each time the row is reused. Title text goes
 * through NBKParser, Glide loads the cover, and the badges and download mark show only when the
 * book has matching content or permission.
 */
package org.valrito.noorlib.app.components;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import app.ui.listener.ClickDispatcher;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.model.LibraryBookResult;
import org.valrito.noorlib.app.text.NBKParser;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;

public class BookListItemView extends BaseItemView<LibraryBookResult.Book> {

    public RoundedImageView coverView;
    public TextViewEx titleView;
    public TextViewEx authorView;
    public TextView pdfBadge;
    public TextView txtBadge;
    public FrameLayout downloadPermission;
    public RelativeLayout searchCellRoot;


    public static final int DEFAULT_FLAG = 0;

    public BookListItemView(Context context) {
        super(context);

        // These lookups run after super(context) and search this view's own children, so they rely
        // on the base class having already added the layout from getLayoutId.
        searchCellRoot = (RelativeLayout) findViewById(R.id.search_cell_root);
        coverView = (RoundedImageView) findViewById(R.id.cover_page);
        titleView = (TextViewEx) findViewById(R.id.book_title);
        authorView = (TextViewEx) findViewById(R.id.author);
        pdfBadge = (TextView) findViewById(R.id.search_cell_pdf);
        txtBadge = (TextView) findViewById(R.id.search_cell_txt);
        downloadPermission = (FrameLayout) findViewById(R.id.download_permission);

    }

    @Override
    public int getLayoutId() {
        return R.layout.book_search_cell;
    }

    @Override
    public final void bind(int position, LibraryBookResult.Book book) {
        Context context = getContext();
        titleView.setText(NBKParser.parse(book.getTitle()));
        // Cleared first so a reused row shows no author from an earlier book when this one has no
        // creators; otherwise only the first creator's name is shown.
        authorView.setText(null);
        if (book.getCreatorList() != null && book.getCreatorList().size() > 0)
            authorView.setText(book.getCreatorList().get(0).getName());

        // no_cover fills the image both while it loads and when loading fails.
        Glide.with(this)
                .load(book.getThumbnailUrl())
                .placeholder(R.drawable.no_cover)
                .error(R.drawable.no_cover)
                .into(coverView);

        txtBadge.setVisibility(book.hasTextContent() ? View.VISIBLE : View.GONE);

        pdfBadge.setVisibility(book.hasImageContent() ? View.VISIBLE : View.GONE);

        downloadPermission.setVisibility((book.hasTextDownloadPermission() || book.hasImageDownloadPermission()) ? View.VISIBLE : View.GONE);

        // A new listener on each bind carries the book now shown, so a click on a reused row
        // reports the current book.
        searchCellRoot.setOnClickListener(new ClickDispatcher(this, 1, book));
    }
}
