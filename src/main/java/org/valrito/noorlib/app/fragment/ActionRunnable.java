/*
 * Runs one deferred action chosen by kind, and target must have the type that kind expects. Kind 0
 * reveals an AboutFragment's content and web view. Kind 1 saves a visited-book history through
 * CacheManagerNL. Kind 2 scrolls a BookPageFragment's grid to its current page, and any other
 * value clears a DashboardFragment's exitPending flag. A target of the wrong type throws
 * ClassCastException when run() executes, not when the object is built.
 */
package org.valrito.noorlib.app.fragment;

import android.view.View;

import org.valrito.noorlib.app.net.LocalVisitedBookHistory;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.valrito.noorlib.service.CacheManagerNL;

public final class ActionRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind selects which deferred action runs on target
        switch (kind) {
            case 0:
                AboutFragment aboutCallback = (AboutFragment) target;
                {
                    aboutCallback.loadingMaster.showContent();
                    aboutCallback.webView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                LocalVisitedBookHistory history = (LocalVisitedBookHistory) target;
                CacheManagerNL.getInstance().saveBookHistory(history);
                break;
            case 2:
                BookPageFragment pageFragment = (BookPageFragment) target;
            {
                // absolute position of the current page within the current volume
                int pos = 0;

                // Sums the page counts of the earlier sections in the current volume, then adds
                // the offset inside the current section. Sections from other volumes and later
                // sections add nothing. Example: section 1 has pages 1–10, section 2 has pages
                // 11–20, sectionId is 2 and pageNumber is 14. Then pos = 10 + (14 − 11) = 13.
                for (BookMetaData.Volume.Section section : pageFragment.bookMetaData.getSections()) {
                    if (section.volumeNumber != pageFragment.getCurrentVolume().getVolumeNumber())
                        continue;
                    // The count is inclusive, so a section from page 1 to page 10 adds 10 − 1 + 1
                    // = 10.
                    if (section.getSectionNumber() < pageFragment.sectionId)
                        pos += (section.getEndPage() - section.getStartPage() + 1);
                    else if (section.getSectionNumber() == pageFragment.sectionId) {
                        pos += (pageFragment.pageNumber - section.getStartPage());
                    }
                }
                // If no section matches sectionId, pos is only the total of the earlier sections.
                pageFragment.gridLayoutManager.scrollToPosition(pos);
            }
                break;
            default:
                ((DashboardFragment) target).exitPending = false;

        }
    }
}
