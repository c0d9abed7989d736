/*
 * Validates a go-to-page request and then passes the volume number, section number and page to the
 * dialog's listener. The checks run in order: a volume must be chosen, then a section, and then
 * the typed page must parse as an int inside the section's start and end pages, both included. The
 * first failed check shows a toast and stops the rest. When no listener is set, nothing is checked
 * or sent.
 */
package dialogs.listeners;

import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.components.dialog.GoToDialog;
import org.valrito.noorlib.app.widget.Toast.SmartToast;

/**
 * Action 0 dismisses at once. Any other action checks the volume, section and page before reporting
 * them.
 */
public final class GoToDialogClickListener implements View.OnClickListener {

    public final int action;
    public final GoToDialog dialog;

    public GoToDialogClickListener(GoToDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            default:
                if (dialog.listener != null) {
                    boolean send = true;
                    // Each failed check sets send to false, which skips the listener call below.
                    if (dialog.volume == null) {
                        SmartToast.make(dialog.requireContext(), dialog.getString(R.string.volume_not_selected)).show();
                        send = false;
                    } else {
                        if (dialog.section == null) {
                            SmartToast.make(dialog.requireContext(), dialog.getString(R.string.section_not_selected)).show();
                            send = false;
                        } else {
                            try {
                                // Empty or non-numeric text throws NumberFormatException, which is
                                // caught below. requireNonNull throws NullPointerException if the
                                // field returns null text.
                                int pageNumber = Integer.parseInt(Objects.requireNonNull(dialog.pageEditText.getText()).toString());
                                // For example, a section spanning pages 10 to 20 accepts 10 and 20
                                // but rejects 9 and 21.
                                send = pageNumber >= dialog.section.getStartPage() && pageNumber <= dialog.section.getEndPage();
                                if (send) {
                                    // The dialog closes before the listener is called. A rejected
                                    // page leaves it open so the page can be corrected.
                                    dialog.dismiss();
                                } else
                                    SmartToast.makeText(dialog.requireContext(), dialog.getString(R.string.page_not_in_range), Toast.LENGTH_SHORT).show();
                            } catch (NumberFormatException ignore) {
                                send = false;
                                SmartToast.makeText(dialog.requireContext(), dialog.getString(R.string.page_not_in_range), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    if (send) {
                        // The page text is parsed a second time. It already parsed successfully
                        // above, so send is true only when this parse succeeds.
                        dialog.listener.onPageSelected(dialog.volume.getVolumeNumber(), dialog.section.getSectionNumber(), Integer.parseInt(dialog.pageEditText.getText().toString()));
                    }
                }
                break;
        }
    }
}
