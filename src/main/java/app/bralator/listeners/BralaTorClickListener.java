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

/**
 * Serves three book-brief buttons. Kind 0 shows the cover and kind 1 opens the index. Any other
 * kind opens the first section of the volume.
 */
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
                    if (fragment.bookMetaData.getImage() != null && fragment.bookMetaData.getImage().length() > 0) {
                        String title = fragment.bookMetaData.getTitle();
                        String image = fragment.bookMetaData.getImage();
                        CoverImageDialog dialog = new CoverImageDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("image", image);
                        dialog.O0(bundle);
                        // The dialog is shown under the tag "cover".
                        dialog.a1(org.valrito.noorlib.R(), "cover");
                    }
                    break;
                }
            case 1:
                {
                    BralaTorFragment fragment = this.fragment;
                    BookMetaData book = fragment.bookMetaData;
                    IndexFragment indexFragment = new IndexFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book", book);
                    indexFragment.O0(bundle);
                    // The index fragment reports back to this fragment.
                    indexFragment.listener = fragment;
                    // In MainActivity the new index fragment is shown. In PageActivity the reader
                    // opens its own index. Any other host opens nothing.
                    if (fragment.Q() instanceof MainActivity) {
                        ((MainActivity) fragment.Q()).showFragment(indexFragment);
                    } else if (fragment.Q() instanceof PageActivity) {
                        ((PageActivity) fragment.Q()).openIndex();
                    }
                    break;
                }
            default:
                {
                    BralaTorFragment fragment = this.fragment;
                    // Inside the reader just jump to the page, otherwise open the reader
                    if (fragment.Q() instanceof PageActivity) {
                        PageInfo info = new PageInfo();
                        info.setBookId(fragment.bookId);
                        info.setPageId(((BookMetaData.Volume.Section) fragment.volume.getSections().get(0)).getPageId());
                        info.setPageNumber(((BookMetaData.Volume.Section) fragment.volume.getSections().get(0)).getPageNumber());
                        // Inside the reader, the target page is posted on the event bus instead of
                        // starting another PageActivity.
                        EventBus.b().e(info);
                    } else {
                        int bookId = fragment.bookId;
                        int volumeNumber = fragment.volume.getVolumeNumber();
                        int pageId = ((BookMetaData.Volume.Section) fragment.volume.getSections().get(0)).getPageId();
                        int pageNumber = ((BookMetaData.Volume.Section) fragment.volume.getSections().get(0)).getPageNumber();
                        PageActivity.start(fragment.context, bookId, volumeNumber, pageId, pageNumber, true);
                    }
                    break;
                }
        }
    }
}
