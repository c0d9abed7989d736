/*
 * Serves several roles in one object, selected by the kind code and the target object given at
 * construction. As an ItemViewFactory it builds the list row view that fits the target fragment.
 * Book-list fragments share the standalone BookListItemView, and other fragments get their own
 * inner row class bound to the fragment. As a single-choice dialog callback it sends an
 * OcrFragment's image-source choice to the camera or the gallery. The target is cast on every
 * call, so its real type must agree with the kind.
 */
package org.valrito.noorlib.app.fragment;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Objects;

import app.listeners.SerializableItemClickListener;

import org.valrito.noorlib.app.components.BookListItemView;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;

public final class FragmentItemViewFactory implements CheckConditionResultDialog.DownloadResultInteractionListener, ItemViewFactory, MaterialDialog.ListCallbackSingleChoice {
    /**
     * Codes 2 to 16 each pick a branch in createItemView. Code 12 and every value outside that
     * range share the TextSimilarityFragment branch.
     */
    public final int kind;
    /**
     * The object the chosen branch works on. It is cast to the type that kind implies, so a
     * mismatch throws ClassCastException when a view is requested.
     */
    public final Object target;

    public FragmentItemViewFactory(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory
    public final BaseItemView createItemView() {
        // Each branch casts the target and then checks it for null. A missing target therefore
        // fails with NullPointerException as soon as the row is created, before any row code runs.
        switch (this.kind) {
            case 2:
                BookSearchTitleFragment bookSearchTitleFragment = (BookSearchTitleFragment) this.target;
                Objects.requireNonNull(bookSearchTitleFragment);
                // Title search, subject, creator and library book lists all reuse BookListItemView
                // and need only the fragment's context.
                return new BookListItemView(bookSearchTitleFragment.getContext());
            case 3:
                BooksOfOneSubjectFragment booksOfOneSubjectFragment = (BooksOfOneSubjectFragment) this.target;
                Objects.requireNonNull(booksOfOneSubjectFragment);
                return new BookListItemView(booksOfOneSubjectFragment.getContext());
            case 4:
                ChargeListFragment chargeListFragment = (ChargeListFragment) this.target;
                Objects.requireNonNull(chargeListFragment);
                // Rows created with fragment.new take that fragment instance as their enclosing
                // object, so each row stays tied to the fragment that asked for it, not just to
                // its context.
                return chargeListFragment.new ChargeItemView(chargeListFragment.getContext());
            case 5:
                ContentSearchFragment contentSearchFragment = (ContentSearchFragment) this.target;
                Objects.requireNonNull(contentSearchFragment);
                return contentSearchFragment.new ContentItemView(contentSearchFragment.getContext());
            case 6:
                CreatorBookListFragment creatorBookListFragment = (CreatorBookListFragment) this.target;
                Objects.requireNonNull(creatorBookListFragment);
                return new BookListItemView(creatorBookListFragment.getContext());
            case 7:
                CreatorListFragment creatorListFragment = (CreatorListFragment) this.target;
                Objects.requireNonNull(creatorListFragment);
                BaseItemView view = creatorListFragment.new CreatorItemView(creatorListFragment.getContext());
                // The creator row is the only one that gets a click listener in this factory, a
                // new SerializableItemClickListener for each row created.
                view.setOnItemClickListener(new SerializableItemClickListener());
                return view;
            case 8:
                DownloadHistorySmartFragment downloadHistorySmartFragment = (DownloadHistorySmartFragment) this.target;
                int i7 = DownloadHistorySmartFragment.initialValue;
                Objects.requireNonNull(downloadHistorySmartFragment);
                return downloadHistorySmartFragment.new DownListItem(downloadHistorySmartFragment.getContext());
            case 9:
                LastVisitedFragment lastVisitedFragment = (LastVisitedFragment) this.target;
                int i8 = LastVisitedFragment.initialValue;
                Objects.requireNonNull(lastVisitedFragment);
                return lastVisitedFragment.new VisitedViewHolder(lastVisitedFragment.getContext());
            case 10:
                LibraryBookListFragment libraryBookListFragment = (LibraryBookListFragment) this.target;
                int i9 = LibraryBookListFragment.defaultZero;
                Objects.requireNonNull(libraryBookListFragment);
                return new BookListItemView(libraryBookListFragment.getContext());
            case 11:
                LibraryListFragment libraryListFragment = (LibraryListFragment) this.target;
                Objects.requireNonNull(libraryListFragment);
                return libraryListFragment.new LibraryViewHolder(libraryListFragment.getContext());
            case 12:
            // Kind 12 and every unmatched kind arrive here. A target of another type therefore
            // surfaces as a ClassCastException to TextSimilarityFragment.
            default:
                TextSimilarityFragment textSimilarityFragment = (TextSimilarityFragment) this.target;
                Objects.requireNonNull(textSimilarityFragment);
                return textSimilarityFragment.new ViewHolder(textSimilarityFragment.getContext());
            case 13:
                OcrSimilarityFragment ocrSimilarityFragment = (OcrSimilarityFragment) this.target;
                Objects.requireNonNull(ocrSimilarityFragment);
                return ocrSimilarityFragment.new ViewHolder(ocrSimilarityFragment.getContext());
            case 14:
                SalableChargePackageFragment salableChargePackageFragment = (SalableChargePackageFragment) this.target;
                Objects.requireNonNull(salableChargePackageFragment);
                return salableChargePackageFragment.new SalableChargePackageItemView(salableChargePackageFragment.getContext());
            case 15:
                SearchHistoryFragment searchHistoryFragment = (SearchHistoryFragment) this.target;
                Objects.requireNonNull(searchHistoryFragment);
                return searchHistoryFragment.new SearchViewHolder(searchHistoryFragment.getContext());
            case 16:
                SingleBookContentMatch singleBookContentMatch = (SingleBookContentMatch) this.target;
                Objects.requireNonNull(singleBookContentMatch);
                return singleBookContentMatch.new ViewHolder(singleBookContentMatch.getContext());
        }
    }

    /**
     * Kind 12: OcrFragment's choice of image source, 0 the camera and 1 the gallery.
     */
    @Override // com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice
    public final boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Here the target is cast to OcrFragment whatever the kind. Which is the index of the
        // chosen list entry, and any index other than 0 goes to the gallery.
        OcrFragment ocrFragment = (OcrFragment) this.target;
        if (which == 0) {
            ocrFragment.launchCamera();
        } else {
            ocrFragment.pickImageFromGallery();
        }
        return true;
    }
}
