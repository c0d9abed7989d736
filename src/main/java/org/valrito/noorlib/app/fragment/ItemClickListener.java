/*
 * Shared click handler for several list rows and one toolbar action, where kind fixes the types of
 * target (a row view or fragment) and item (the bound data). The branches do the following: show a
 * charge package's detail dialog, rerun a saved search, open a search match, show the author facet
 * dialog, open a content-search book, or push a creator's book list. The remaining branches open a
 * visited book or, for any unlisted kind, start payment for a salable charge package in a custom
 * tab. A target or item of the wrong type throws ClassCastException at click time.
 */
package org.valrito.noorlib.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.ui.listeners.BackgroundTask;

import org.valrito.account.AccountGeneral;
import org.valrito.account.INoorAccount;
import org.valrito.android.net.Origins;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.PaymentResult;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.components.dialog.FacetDialog;
import org.valrito.noorlib.app.net.Searcher;
import org.valrito.noorlib.app.net.UserChargePackage;
import org.valrito.noorlib.app.net.model.BookBigDetails;
import org.valrito.noorlib.app.net.model.BookContentSearchResult;
import org.valrito.noorlib.app.net.model.ChargePackage;
import org.valrito.noorlib.app.net.model.ContentSearchResult;
import org.valrito.noorlib.app.net.model.CreatorSearchResult;

public final class ItemClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;
    public final Object item;

    public ItemClickListener(Object target, int kind, Object item) {
        this.kind = kind;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // kind selects which list item click is handled
        switch (kind) {
            case 0:
                RemainDetailDialogFragment dialogFragment;
                ChargeListFragment.ChargeItemView chargeItemView = (ChargeListFragment.ChargeItemView) target;
                UserChargePackage chargePackage = (UserChargePackage) item;
                int viewType = ChargeListFragment.ChargeItemView.VIEW_TYPE;
                {
                    dialogFragment = new RemainDetailDialogFragment();
                    Bundle args = new Bundle();
                    // The package goes to the dialog as the serializable "model" argument. The
                    // dialog is shown through the owner's activity, so the owner must still be
                    // attached when the row is clicked.
                    args.putSerializable("model", chargePackage);
                    dialogFragment.setArguments(args);
                    dialogFragment.show(chargeItemView.owner.getActivity().getSupportFragmentManager(), "");
                }
                break;
            case 1:
                SearchHistoryFragment.HistoryTemp history = (SearchHistoryFragment.HistoryTemp) item;
                SearchHistoryFragment.SearchViewHolder searchHolder = (SearchHistoryFragment.SearchViewHolder) target;
                ((MainActivity) searchHolder.owner.getActivity()).bottomNavigation.setSelectedItemId(R.id.bottom_nav_dashboard);
                new Handler().postDelayed(new BackgroundTask(history.getPhrase(), 0, history.searchType), 500L);
                break;
            case 2:
                SingleBookContentMatch.ViewHolder owner = (SingleBookContentMatch.ViewHolder) target;
                final BookContentSearchResult.Book book = (BookContentSearchResult.Book) item;
                SingleBookContentMatch.SearchItemSelectedListener selectedListener = owner.owner.itemSelectedListener;
                // With no item listener, the page is opened directly. Volume, section and page
                // each fall back to 1 when the match has no snippet, so a snippet-less result
                // opens volume 1, section 1, page 1 with the search text. When a listener exists,
                // the book is handed to it instead.
                if (selectedListener == null) {
                    Searcher.getInstance().searchAndOpenPage(owner.owner.bookId,
                            book.getSnippet() != null ? book.getSnippet().getVolumeNumber() : 1,
                            book.getSnippet() != null ? book.getSnippet().getSectionNumber() : 1,
                            book.getSnippet() != null ? book.getSnippet().getPageNumber() : 1,
                            owner.getContext(), owner.owner.searchText);
                } else selectedListener.onItemSelected(book);
                break;
            case 3:
                AuthorFragment authorFragment = (AuthorFragment) target;
                CreatorListFragment creatorListFragment = (CreatorListFragment) item;
                int defaultFlag = AuthorFragment.DEFAULT_FLAG;
                {
                    // The facet lists are copied into new ArrayLists, so the dialog's arguments do
                    // not share the fragment's own list objects.
                    ArrayList facets = new ArrayList<>(authorFragment.facets);
                    ArrayList selectedFacets = new ArrayList<>(authorFragment.selectedFacets);
                    FacetDialog facetDialog;
                    facetDialog = new FacetDialog();
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("facets", facets);
                    args.putParcelableArrayList("selected_facets", selectedFacets);
                    facetDialog.setArguments(args);
                    // SearchSelectionListener later receives the chosen facets along with this
                    // author fragment and the current creator list, which it replaces.
                    facetDialog.listener = new SearchSelectionListener(authorFragment, creatorListFragment);
                    facetDialog.show(authorFragment.getChildFragmentManager(), "facets");
                }
                break;
            case 4:
                final ContentSearchFragment.ContentItemView contentItemView = (ContentSearchFragment.ContentItemView) target;
                ContentSearchResult.Book book1 = (ContentSearchResult.Book) item;
                int itemType = ContentSearchFragment.ContentItemView.ITEM_TYPE;
                {
                    // The book opens at volume 1 with section and page 0 and no query, so the
                    // match's own position is not used.
                    PageActivity.openPageWithQuery(book1.getBookId(),
                            1,
                            0,
                            0,
                            contentItemView.getContext(), null, false);
                }
                break;
            case 5:
                CreatorListFragment.CreatorItemView creatorItemView = (CreatorListFragment.CreatorItemView) target;
                CreatorSearchResult.Creator creator = (CreatorSearchResult.Creator) this.item;
                CreatorListFragment.CreatorListListener listener = creatorItemView.owner.listener;
                // Without a listener the click does nothing. Otherwise the new list gets the
                // creator id under "id" and an empty "and" string.
                if (listener != null) {
                    int creatorId = creator.getCreatorId();
                    CreatorBookListFragment bookListFragment = new CreatorBookListFragment();
                    Bundle args = new Bundle();
                    args.putString("and", "");
                    args.putInt("id", creatorId);
                    bookListFragment.setArguments(args);
                    listener.showAuthorBooks(bookListFragment);
                }
                break;
            case 6:
                LastVisitedFragment.VisitedViewHolder holder = ((LastVisitedFragment.VisitedViewHolder) target);
                BookBigDetails bookLink = (BookBigDetails) item;
                int defaultZero = LastVisitedFragment.VisitedViewHolder.defaultZero;
                {
                    final int bookId = bookLink.getBookId();
                    // A visited book always opens at volume, section and page 1.
                    PageActivity.openPage(holder.owner.getActivity(),
                            bookId,
                            1,
                            1,
                            1, false);
                }
                break;
            default:
                SalableChargePackageFragment.SalableChargePackageItemView packageItemView = (SalableChargePackageFragment.SalableChargePackageItemView) target;
                ChargePackage chargePackage1 = (ChargePackage) item;
                int defaultValue = SalableChargePackageFragment.SalableChargePackageItemView.DEFAULT_VALUE;
                {
                    SalableChargePackageFragment.SalableChargePackageListener listener1 = packageItemView.owner.listener;
                    // Nothing happens without a listener. The host activity is cast to
                    // PaymentResult, so this branch works only in an activity of that type.
                    if (listener1 != null) {
                        // open the invoice page for the chosen package in a custom tab
                        PaymentResult paymentResult = (PaymentResult) packageItemView.owner.getActivity();
                        // The invoice address comes from Origins.of. Its query carries a return
                        // URL on the app's payment-result scheme, the package id, and an
                        // authorization header value built from the current auth token.
                        String url = Uri.parse(Origins.of("https://library.example/presentation/api/v2/sales/goToInvoicePage")).buildUpon()
                                .appendQueryParameter("returnUrl", "libraryapp://resultpayment")
                                .appendQueryParameter("chargePackageId", String.valueOf(chargePackage1.getId()))
                                .appendQueryParameter("authorization", AccountGeneral.authHeader(INoorAccount.getInstance().getCurrentAuthToken())).build()
                                .toString();
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setShareState(1);
                        int color = ContextCompat.getColor(paymentResult, R.color.white);
                        // OR-ing with 0xff000000 sets the alpha byte to fully opaque, so
                        // 0x00FFFFFF becomes 0xFFFFFFFF and the toolbar is never translucent.
                        builder.setToolbarColor(color | 0xff000000);
                        builder.setShowTitle(true);
                        CustomTabsIntent customTabsIntent = builder.build();
                        Uri uri = Uri.parse(url);
                        customTabsIntent.intent.setData(uri);
                        ContextCompat.startActivity(paymentResult, customTabsIntent.intent, null);
                        // The listener is told right after the tab is launched, not after the
                        // payment finishes.
                        listener1.onPackageSelected(chargePackage1);
                    }
                }

        }
    }
}
