/*
 * Handles three kinds of click for a BralaTorFragment, chosen by kind: 0 opens a cover-image
 * dialog, 1 shows the table of contents, and any other value opens or jumps to the first section
 * of the selected volume. Every branch reads state from the fragment (bookMeta, bookId,
 * selectedVolume, activity), so that state must be set before a click arrives. Where navigation
 * goes depends on the hosting activity: MainActivity, PageActivity or another host.
 */
package app.bralator.listeners;

import android.os.Bundle;
import android.view.View;

import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.components.dialog.CoverImageDialog;
import org.valrito.noorlib.app.fragment.IndexFragment;
import org.valrito.noorlib.app.fragment.bralator.BralaTorFragment;
import org.valrito.noorlib.app.net.PageInfo;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.greenrobot.eventbus.EventBus;

public final class BralaTorClickListener implements View.OnClickListener {
    public final int kind;
    public final BralaTorFragment fragment;

    public BralaTorClickListener(BralaTorFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                {
                    BralaTorFragment fragment = this.fragment;
                    // Show the cover dialog only when the book has an image
                    if (fragment.bookMeta.getCoverUrl() != null && fragment.bookMeta.getCoverUrl().length() > 0) {
                        String title = fragment.bookMeta.getBookTitle();
                        String image = fragment.bookMeta.getCoverUrl();
                        // Title and image reach the dialog as fragment arguments under the keys
                        // title and image, and it is shown on the child fragment manager with tag
                        // cover.
                        CoverImageDialog dialog = new CoverImageDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("image", image);
                        dialog.setArguments(bundle);
                        dialog.show(fragment.getChildFragmentManager(), "cover");
                    }
                    break;
                }
            case 1:
                {
                    BralaTorFragment fragment = this.fragment;
                    BookMetaData book = fragment.bookMeta;
                    IndexFragment indexFragment = new IndexFragment();
                    Bundle bundle = new Bundle();
                    // The whole BookMetaData object goes in as a Serializable under the key book.
                    bundle.putSerializable("book", book);
                    indexFragment.setArguments(bundle);
                    // IndexFragment receives this fragment as its listener directly, outside the
                    // arguments Bundle.
                    indexFragment.listener = fragment;
                    // In MainActivity the index fragment built above replaces the current one; in
                    // PageActivity the activity shows its own table of contents and indexFragment
                    // is not shown; in any other host nothing happens.
                    if (fragment.getActivity() instanceof MainActivity) {
                        ((MainActivity) fragment.getActivity()).replaceFragment(indexFragment);
                    } else if (fragment.getActivity() instanceof PageActivity) {
                        ((PageActivity) fragment.getActivity()).showTocFragment();
                    }
                    break;
                }
            default:
                {
                    BralaTorFragment fragment = this.fragment;
                    // Inside the reader just jump to the page, otherwise open the reader
                    if (fragment.getActivity() instanceof PageActivity) {
                        // Inside PageActivity, an EventBus post of a PageInfo carries the book,
                        // section and start page to subscribers instead of starting a new screen.
                        PageInfo info = new PageInfo();
                        info.setBookId(fragment.bookId);
                        // Both branches target the first section of selectedVolume, so its section
                        // list must be non-empty or get(0) throws.
                        info.setSectionId(((BookMetaData.Volume.Section) fragment.selectedVolume.getSections().get(0)).getSectionNumber());
                        info.setPageNumber(((BookMetaData.Volume.Section) fragment.selectedVolume.getSections().get(0)).getStartPage());
                        EventBus.getDefault().post(info);
                    } else {
                        int bookId = fragment.bookId;
                        int volumeNumber = fragment.selectedVolume.getVolumeNumber();
                        int pageId = ((BookMetaData.Volume.Section) fragment.selectedVolume.getSections().get(0)).getSectionNumber();
                        int pageNumber = ((BookMetaData.Volume.Section) fragment.selectedVolume.getSections().get(0)).getStartPage();
                        // The first section's number is passed as the page id and its start page
                        // as the page number, together with the book id and volume number.
                        PageActivity.openPage(fragment.activity, bookId, volumeNumber, pageId, pageNumber, true);
                    }
                    break;
                }
        }
    }
}
