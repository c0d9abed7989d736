/*
 * Handles taps on a download-history row, and the action code chooses what a tap does. Action 0
 * opens the request's download link in an external viewer, after prefixing it with an API origin.
 * Action 1 toggles the row's section list between showing only the first selected section and
 * showing all of them. Every other code opens the book at the first selected section when book
 * information is present. The row item and the request detail are fixed at construction and read
 * on each click.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.net.inputmodel.DownloadRequestDetail;

public final class DownloadItemClickListener implements View.OnClickListener {
    /**
     * 0 opens the download link, 1 expands or collapses the section list, and anything else opens
     * the book.
     */
    public final int action;
    public final DownloadHistorySmartFragment.DownListItem item;
    public final DownloadRequestDetail detail;

    public DownloadItemClickListener(final DownloadHistorySmartFragment.DownListItem item, final DownloadRequestDetail detail, final int action) {
        this.action = action;
        this.item = item;
        this.detail = detail;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                final DownloadHistorySmartFragment.DownListItem item = this.item;
                final DownloadRequestDetail detail = this.detail;
                final int defaultZero = DownloadHistorySmartFragment.DownListItem.defaultZero;
                Objects.requireNonNull(item);
                final Intent intent = new Intent("android.intent.action.VIEW");
                // The detail's link is appended to the base string that Origins.of returns, so the
                // link is expected to be relative to that base. ACTION_VIEW hands the resulting
                // URI to whichever app handles it.
                intent.setData(Uri.parse(new StringBuilder(Origins.of("https://library.example/presentation/api/v2")).append(detail.getDownloadLink()).toString()));
                item.fragment.startActivity(intent);
                return;
            case 1:
                final DownloadHistorySmartFragment.DownListItem item2 = this.item;
                final DownloadRequestDetail detail2 = this.detail;

                // The list counts as expanded when it already holds as many entries as there are
                // selected sections. Example: with 4 sections and 4 shown items, the list is cut
                // back to the first item and 3 removals from position 1 are reported.
                if (item2.adapter.items.size() == detail2.getSelectedSections().size()) {
                    final DownloadHistorySmartFragment.DownListItem.ListAdapter adapter = item2.adapter;
                    final int removedCount = adapter.items.size();
                    // subList returns a view backed by the old list, and that view becomes the
                    // adapter's list.
                    adapter.items = adapter.items.subList(0, 1);
                    adapter.notifyItemRangeRemoved(1, removedCount - 1);
                    item2.expandButton.setText(R.string.more_items);
                } else {

                    final DownloadHistorySmartFragment.DownListItem.ListAdapter adapter2 = item2.adapter;
                    // Every section except the first is appended, because the collapsed list
                    // already shows the first; with 4 sections this takes indices 1 to 3. An empty
                    // selection makes subList(1, 0) throw IndexOutOfBoundsException.
                    final List<DownloadRequestDetail.Section> restSections = detail2.getSelectedSections().subList(1, detail2.getSelectedSections().size());

                    adapter2.getClass();

                    // A new ArrayList is built instead of adding to the current list, which may be
                    // the subList view left behind by a collapse.
                    final List<DownloadRequestDetail.Section> mSubSections = new ArrayList<>(adapter2.items);

                    mSubSections.addAll(restSections);

                    adapter2.items = mSubSections;
                    // The inserted range starts where the old items ended. Example: 1 shown item
                    // plus 3 appended gives size 4; 4 minus 3 puts the 3 insertions at position 1.
                    adapter2.notifyItemRangeInserted(mSubSections.size() - restSections.size(), restSections.size());
                    item2.expandButton.setText(R.string.item_less);
                }
                return;
            case 2:
                final DownloadHistorySmartFragment.DownListItem item3 = this.item;
                final DownloadRequestDetail detail3 = this.detail;
                final int defaultZero3 = DownloadHistorySmartFragment.DownListItem.defaultZero;
                Objects.requireNonNull(item3);
                // With no book information there is nothing to open and the tap is ignored.
                // Otherwise the first selected section supplies the volume, section number and
                // start page.
                if (detail3.getBookInfo() != null) {
                    final DownloadRequestDetail.Section section = detail3.getSelectedSections().get(0);
                    PageActivity.openPage(item3.fragment.getActivity(), detail3.getBookInfo().getBookId(), section.getVolumeNumber(), section.getSectionNumber(), section.getFromPage(), false);
                    return;
                }
                return;
            // Any code other than 0 and 1 behaves exactly like 2.
            default:
                final DownloadHistorySmartFragment.DownListItem item4 = this.item;
                final DownloadRequestDetail detail4 = this.detail;
                final int defaultZero2 = DownloadHistorySmartFragment.DownListItem.defaultZero;
                Objects.requireNonNull(item4);
                if (detail4.getBookInfo() != null) {
                    final DownloadRequestDetail.Section section = detail4.getSelectedSections().get(0);
                    PageActivity.openPage(item4.fragment.getActivity(), detail4.getBookInfo().getBookId(), section.getVolumeNumber(), section.getSectionNumber(), section.getFromPage(), false);
                    return;
                }
        }
    }
}
