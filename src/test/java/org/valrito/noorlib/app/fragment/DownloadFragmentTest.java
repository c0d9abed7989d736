/*
 * Robolectric tests of the download screen reached from the reader. screen opens PageActivity at a
 * book position and presses its download button. It then replays the started intent into a fresh
 * DownloadListActivity and takes that activity's first fragment. request picks volume 1, two
 * sections by index and a page range, then presses start. checked waits for the "result" dialog
 * until it holds the server's CheckCondition. Outcomes are read from the latest toast and from
 * which dialog buttons are visible: success through history, buying credit, or local refusal.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.DownloadListActivity;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.activity.PageActivityTest;
import org.valrito.noorlib.app.cells.DownloadFileInfoCell;
import org.valrito.noorlib.app.net.CheckCondition;
import org.valrito.noorlib.app.net.inputmodel.DownloadRequestDetail;

public class DownloadFragmentTest extends AppTestCase {

    /** The download screen the reader's download button opens on book 101, volume 1, section 1. */
    private static DownloadFragment open(String user) throws Exception {
        // Each test account's password is its name plus "-pass"; the screen opens on book 101 at
        // volume 1, section 1, page 2.
        signIn(user, user + "-pass");
        return screen(101, 1, 1, 2);
    }

    /** The download screen the reader's download button opens on the book at its volume, section and page. */
    private static DownloadFragment screen(int bookId, int volume, int section, int page) {
        PageActivity reader = PageActivityTest.start(PageActivityTest.book(bookId, volume, section, page)).get();
        // The download button is pressed only after the reader's bookMeta has loaded.
        waitFor(() -> reader.bookMeta != null);
        reader.downloadButton.performClick();
        // Robolectric records started activities but does not launch them, so the intent is taken
        // from the shadow and built into a DownloadListActivity here.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        DownloadListActivity activity = Robolectric.buildActivity(DownloadListActivity.class, intent).setup().get();
        return (DownloadFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Picks sections by their place in volume 1 and a page range, then presses start. */
    private static void request(DownloadFragment fragment, int fromSection, int toSection, int fromPage, int toPage) {
        // Index 0 of the volume spinner is volume 1. The wait lets the selection reach
        // selectedVolume before the section spinners are used.
        fragment.volumeSpinner.setSelection(0);
        waitFor(() -> fragment.selectedVolume.getVolumeNumber() == 1);
        fragment.fromSectionSpinner.setSelection(fromSection);
        fragment.toSectionSpinner.setSelection(toSection);
        // The section spinner indexes point into selectedVolume.getSections(), and the check uses
        // ==, so fromSection and toSection must be those exact list objects.
        waitFor(() -> fragment.fromSection == fragment.selectedVolume.getSections().get(fromSection)
                && fragment.toSection == fragment.selectedVolume.getSections().get(toSection));
        fragment.fromPageEt.setText(String.valueOf(fromPage));
        fragment.toPageEt.setText(String.valueOf(toPage));
        fragment.startButton.performClick();
    }

    private static CheckConditionResultDialog checked(DownloadFragment fragment) {
        // The dialog is added under the tag "result" and gets its CheckCondition only when the
        // server replies, hence the two waits.
        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("result") != null);
        CheckConditionResultDialog dialog = (CheckConditionResultDialog) fragment.getChildFragmentManager().findFragmentByTag("result");
        waitFor(() -> dialog.checkCondition != null);
        return dialog;
    }

    private static String toast() {
        // getLatestToast returns null when no toast has been shown, so calling this without one
        // throws.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void aSectionRangeIsCheckedRegisteredAndListedInTheDownloadHistory() throws Exception {
        DownloadFragment fragment = open("ali");
        // This requests sections 1 and 2 of volume 1 with pages 2 to 5. The history later shows
        // pages 2–3 of section 1 and 4–5 of section 2, four pages in all, matching the toast.
        request(fragment, 0, 1, 2, 5);
        CheckConditionResultDialog dialog = checked(fragment);
        assertEquals(View.VISIBLE, dialog.successButton.getVisibility());
        assertEquals("4 صفحه آماده دریافت است", toast());
        // The checked condition passed on as a Parcelable keeps its verdict and messages.
        Parcel parcel = Parcel.obtain();
        dialog.checkCondition.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 after writing; otherwise createFromParcel would
        // read from its end.
        parcel.setDataPosition(0);
        CheckCondition passed = CheckCondition.CREATOR.createFromParcel(parcel);
        assertTrue(passed.getCanContinueDownload());
        assertEquals("4 صفحه آماده دریافت است", passed.getMessages().get(0).getText());

        // The first click registers the request and relabels the button "show"; the second click
        // opens the history page under the tag "info".
        dialog.successButton.performClick();
        waitFor(() -> dialog.successButton.getText().toString().equals(fragment.getString(R.string.show)));
        dialog.successButton.performClick();
        waitFor(() -> fragment.getActivity().getSupportFragmentManager().findFragmentByTag("info") != null);
        ArcAppBarFragment page = (ArcAppBarFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("info");
        DownloadHistorySmartFragment history = (DownloadHistorySmartFragment) page.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> !history.items.isEmpty());
        // Index 0 is the newest request: book 101, two sections, the second ending at page 5.
        DownloadRequestDetail latest = history.items.get(0);
        assertEquals(101, latest.getBookInfo().getBookId());
        assertEquals(2, latest.getSelectedSections().size());
        assertEquals(5, latest.getSelectedSections().get(1).getToPage());
        // The listed request with its sections can be passed on as a Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(latest);
        DownloadHistorySmartFragment.DownListItem row = (DownloadHistorySmartFragment.DownListItem)
                DashboardSearchTest.row(history.recyclerView.mRecyclerView, 0);
        assertEquals("سیری در تاریخ کتابت", row.bookTitle.getText().toString());
        // The first part line is download_part_ph filled with 1, 1, 2, 3 and an empty tail, then
        // converted to Persian digits. These match volume 1, section 1, pages 2 to 3 of the
        // request.
        assertEquals(MainActivity.toPersianDigits(fragment.getString(R.string.download_part_ph, 1, 1, 2, 3, "")),
                ((TextView) row.downloadList.getChildAt(0).findViewById(R.id.section)).getText().toString());
        // One request is a short page that ends paging; the refresh button starts paging again.
        assertFalse(history.recyclerView.isLoadMoreEnabled);
        page.requireView().findViewById(R.id.refresh).performClick();
        assertTrue(history.recyclerView.isLoadMoreEnabled);
        // After refresh re-enables paging, the list reloads and must hold the request again.
        waitFor(() -> !history.items.isEmpty());

        // Reopened on a screen tall enough for its list, it lists the sections already requested.
        RuntimeEnvironment.setQualifiers("+h1500dp");
        DownloadFragment again = screen(101, 1, 1, 2);
        waitFor(() -> again.list.findViewHolderForAdapterPosition(1) != null);
        // Row 1 lists the second requested part: volume 1, section 2, pages 4 to 5.
        assertEquals(MainActivity.toPersianDigits(fragment.getString(R.string.download_part_ph, 1, 2, 4, 5, "")),
                ((DownloadFileInfoCell) DashboardSearchTest.row(again.list, 1)).sectionView.getText().toString());
    }

    @Test
    public void openedFromALaterVolumeTheSectionSpinnersStandOnTheReadersSection() throws Exception {
        signIn("ali", "ali-pass");
        // The screen opens from book 101 at volume 2, section 4, page 5; request is not called, so
        // every selection seen comes from the screen itself.
        DownloadFragment fragment = screen(101, 2, 4, 5);
        // the reader's section, 3 or 4 as its list has settled, is picked in both spinners of volume 2
        waitFor(() -> fragment.selectedVolume.getVolumeNumber() == 2 && fragment.fromSection != null && fragment.toSection != null
                && fragment.fromSection.getSectionNumber() == fragment.sectionId && fragment.toSection.getSectionNumber() == fragment.sectionId);
    }

    @Test
    public void aBookThatAllowsOnlyImageDownloadSendsAnImageRequest() throws Exception {
        signIn("ali", "ali-pass");
        DownloadFragment fragment = screen(103, 1, 1, 2);
        // For book 103, pdfMode is already checked when the screen opens, before anything is
        // picked.
        assertTrue(fragment.pdfMode.isChecked());
        request(fragment, 0, 0, 1, 3);
        assertEquals(View.VISIBLE, checked(fragment).successButton.getVisibility());
    }

    @Test
    public void aRequestOverTheCreditIsRefusedWithTheServersMessageAndOffersToBuy() throws Exception {
        DownloadFragment fragment = open("reza");
        // reza's credit does not cover pages 1 to 3 of section 1, so the check refuses.
        request(fragment, 0, 0, 1, 3);
        CheckConditionResultDialog dialog = checked(fragment);
        // The expected text is fetched straight from the server with the same request body the
        // screen sends. The test then compares against whatever message the server gives rather
        // than a fixed string.
        String message = PageActivityTest.ask("reza", "download/checkStatus", "{\"bookId\":101,\"contentTypeId\":1,"
                + "\"selectedSections\":[{\"volumeNumber\":1,\"sectionNumber\":1,\"fromPage\":1,\"toPage\":3}]}")
                .getAsJsonObject("Data").getAsJsonArray("messages").get(0).getAsJsonObject().get("text").getAsString();
        assertEquals(message, toast());
        assertEquals(View.GONE, dialog.successButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.buyCreditButton.getVisibility());

        // Buy credit opens an ArcAppBarFragment in R.id.info_container whose first child must list
        // three charge packages.
        dialog.buyCreditButton.performClick();
        waitFor(() -> fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.info_container) != null);
        ArcAppBarFragment page = (ArcAppBarFragment) fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.info_container);
        SalableChargePackageFragment packages = (SalableChargePackageFragment) page.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> packages.items.size() == 3);
    }

    @Test
    public void aPageRangeOutsideTheSectionIsRefusedWithTheCodesMessage() throws Exception {
        DownloadFragment fragment = open("sara");
        // Pages 5 to 6 fail the start-page check. Pages 2 to 5 then fail the end-page check, each
        // with its own string resource.
        request(fragment, 0, 0, 5, 6);
        assertEquals(fragment.getString(R.string.start_page_warn), toast());
        request(fragment, 0, 0, 2, 5);
        assertEquals(fragment.getString(R.string.end_page_warn), toast());
        // Both refusals happen on the screen before any check, so no "result" dialog is ever
        // added.
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("result"));
    }
}
