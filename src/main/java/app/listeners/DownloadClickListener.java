/*
 * Handles clicks on the download screen, with the action picked by mode. Mode 0 validates a
 * section and page range and starts a download. Mode 1 and any other value switch the output
 * format by unchecking one checkbox and setting the fragment's textMode flag. The range checks run
 * in a fixed order: section order, start page, end page, then page order. The first failure shows
 * a warning toast and stops, and only a range that passes all of them reaches startDownload.
 */
package app.listeners;

import android.view.View;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.DownloadFragment;
import org.valrito.noorlib.app.widget.Toast.SmartToast;

public final class DownloadClickListener implements View.OnClickListener {
    public final int mode;
    public final DownloadFragment fragment;

    public DownloadClickListener(DownloadFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                DownloadFragment downloadFragment = fragment;
                // If either section has not been chosen, the click returns silently with no toast.
                if (downloadFragment.fromSection != null && downloadFragment.toSection != null) {
                    if (downloadFragment.fromSection.getSectionNumber() > downloadFragment.toSection.getSectionNumber()) {
                        SmartToast.makeText(downloadFragment.getContext(), downloadFragment.getString(R.string.section_warn)).show();
                    } else {
                        try {
                            int sectionTwoStartPage;
                            // A blank or non-numeric start page throws NumberFormatException,
                            // which is caught below and gives the same start_page_warn toast as an
                            // out-of-range value. For example, in a section spanning pages 10 to
                            // 40, an input of 5 shows start_page_warn.
                            int sectionOneStartPage = Integer.valueOf(downloadFragment.fromPageEt.getText().toString()).intValue();
                            if (sectionOneStartPage >= downloadFragment.fromSection.getStartPage() && sectionOneStartPage <= downloadFragment.fromSection.getEndPage()) {
                                try {
                                    sectionTwoStartPage = Integer.valueOf(downloadFragment.toPageEt.getText().toString()).intValue();
                                    if (sectionTwoStartPage >= downloadFragment.toSection.getStartPage() && sectionTwoStartPage <= downloadFragment.toSection.getEndPage()) {
                                        // Each page is only checked against its own section, so
                                        // this last check catches a start that comes after the
                                        // end. For example, with both sections spanning 10 to 40,
                                        // a start of 30 and an end of 12 shows page_sequence_warn.
                                        if (sectionOneStartPage > sectionTwoStartPage) {
                                            SmartToast.makeText(downloadFragment.getContext(), downloadFragment.getString(R.string.page_sequence_warn)).show();
                                        } else {
                                            downloadFragment.startDownload(sectionOneStartPage, sectionTwoStartPage);
                                        }
                                    } else {
                                        SmartToast.makeText(downloadFragment.getContext(), downloadFragment.getString(R.string.end_page_warn)).show();
                                    }
                                } catch (NumberFormatException e) {
                                    SmartToast.makeText(downloadFragment.getContext(), downloadFragment.getString(R.string.end_page_warn)).show();
                                }
                            } else {
                                SmartToast.makeText(downloadFragment.getContext(), downloadFragment.getString(R.string.start_page_warn)).show();
                            }
                        } catch (NumberFormatException e) {
                            SmartToast.makeText(downloadFragment.getContext(), downloadFragment.getString(R.string.start_page_warn)).show();
                        }
                    }
                }
                return;
            }
            case 1: {
                // This branch only unchecks pdfMode; it never checks a box. textMode set to true
                // records the text choice for the fragment.
                fragment.pdfMode.setChecked(false);
                fragment.textMode = true;
                return;
            }
            default: {
                // Mirrors mode 1: it unchecks htmlMode and sets textMode to false.
                fragment.htmlMode.setChecked(false);
                fragment.textMode = false;
            }
        }
    }
}
