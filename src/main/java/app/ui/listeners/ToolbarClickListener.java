/*
 * A click handler for toolbar buttons, where action decides what one click does. Actions 0 to 5
 * work on a PageActivity: a go-to dialog, a book settings dialog, the table of contents, the
 * download list, a BralaTorFragment tagged "info" and a dictionary filled from the clipboard. Any
 * other action treats the activity as an AboutUsActivity and runs its back handling. The
 * constructor accepts any BaseActivity, so the caller must pass the subclass that the chosen
 * action casts to, or the click throws ClassCastException.
 */
package app.ui.listeners;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.AboutUsActivity;
import org.valrito.noorlib.app.activity.BaseActivity;
import org.valrito.noorlib.app.activity.DownloadListActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.components.dialog.BookSettingDialog;
import org.valrito.noorlib.app.components.dialog.GoToDialog;
import org.valrito.noorlib.app.fragment.BookPageFragment;
import org.valrito.noorlib.app.fragment.bralator.BralaTorFragment;
import org.valrito.noorlib.app.fragment.dictionary.DictionaryFragment;
import org.valrito.noorlib.app.net.model.BookMetaData;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Cast in onClick to either PageActivity or AboutUsActivity, depending on action.
     */
    public final BaseActivity activity;

    public ToolbarClickListener(BaseActivity baseActivity, int action) {
        this.action = action;
        this.activity = baseActivity;
    }


    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0: {
                PageActivity pageActivity = (PageActivity) this.activity;
                // The go-to dialog opens only when book metadata exists, bookPageFragment.isAdded() is
                // true and there is a current volume. Otherwise the click does nothing.
                if (pageActivity.bookMeta != null && pageActivity.bookPageFragment.isAdded() && pageActivity.bookPageFragment.getCurrentVolume() != null) {
                    BookMetaData data = pageActivity.bookMeta;
                    BookMetaData.Volume volume = pageActivity.bookPageFragment.getCurrentVolume();
                    BookPageFragment fragment = pageActivity.bookPageFragment;
                    // The section is looked up for the first visible position, so the dialog
                    // starts at the section shown at the top of the reader.
                    BookMetaData.Volume.Section sectionForPage = fragment.getSectionForPage(fragment.getFirstVisiblePosition());
                    GoToDialog goToDialog = new GoToDialog();
                    Bundle args = new Bundle();
                    // Metadata, volume and section go in as Serializable arguments under "data",
                    // "volume" and "section", and the activity becomes the dialog's listener.
                    args.putSerializable("data", data);
                    args.putSerializable("volume", volume);
                    args.putSerializable("section", sectionForPage);
                    goToDialog.setArguments(args);
                    goToDialog.listener = pageActivity;
                    goToDialog.show(pageActivity.getSupportFragmentManager(), "goto");
                    return;
                }
                return;
            }
            case 1: {
                PageActivity pageActivity = (PageActivity) this.activity;
                int defaultCode = PageActivity.ZERO;
                pageActivity.getClass();
                int defaultPage = BookSettingDialog.DEFAULT_INT;
                // The settings dialog gets an empty argument bundle. Its only input,
                // hideSettingRows, is set as a field after construction.
                Bundle b2 = new Bundle();
                BookSettingDialog instance = new BookSettingDialog();
                instance.setArguments(b2);
                // Setting rows are hidden exactly when viewModeVisible is false.
                instance.hideSettingRows = pageActivity.viewModeVisible ? false : true;
                instance.show(pageActivity.getSupportFragmentManager(), "setting");
                return;
            }
            case 2: {
                PageActivity pageActivity = (PageActivity) this.activity;
                int defaultCode = PageActivity.ZERO;

                // Showing the table of contents is left entirely to the activity.
                pageActivity.showTocFragment();
                return;
            }
            case 3: {
                PageActivity pageActivity = (PageActivity) this.activity;

                BookMetaData meta = pageActivity.bookMeta;
                // With no metadata, the click does nothing.
                if (meta != null) {
                    // The download list opens when either text or image download is permitted.
                    // Only when both are missing does a short, centered toast appear instead.
                    if (!meta.hasTextDownloadPermission() && !pageActivity.bookMeta.hasImageDownloadPermission()) {
                        Toast toast = Toast.makeText(pageActivity, pageActivity.getString(R.string.download_content_not_exist), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    Intent intent = new Intent(pageActivity, DownloadListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meta", pageActivity.bookMeta);
                    // The list receives the metadata, the current section id and the page number
                    // of the first visible position.
                    bundle.putInt("sectionId", pageActivity.bookPageFragment.getCurrentSectionId());
                    BookPageFragment fragment2 = pageActivity.bookPageFragment;
                    bundle.putInt("pageNumber", fragment2.getPageNumber(fragment2.getFirstVisiblePosition()));
                    intent.putExtras(bundle);
                    pageActivity.startActivity(intent);
                    return;
                }
                return;
            }
            case 4: {
                PageActivity pageActivity = (PageActivity) this.activity;
                int defaultCode = PageActivity.ZERO;
                // The check on the "info" tag stops a second click from adding another fragment
                // while one is already present. The same name is used for the back-stack entry.
                if (pageActivity.getSupportFragmentManager().findFragmentByTag("info") == null) {
                    FragmentTransaction transaction = pageActivity.getSupportFragmentManager().beginTransaction();
                    int bookId = pageActivity.bookId;
                    BookMetaData bookMetaData = pageActivity.bookMeta;

                    Fragment bralaTorFragment = new BralaTorFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book_meta", bookMetaData);
                    // The arguments carry the metadata under "book_meta" and the book id under
                    // "book_id".
                    bundle.putInt("book_id", bookId);
                    bralaTorFragment.setArguments(bundle);
                    transaction.add(R.id.page_activity_root, bralaTorFragment, "info");
                    transaction.addToBackStack("info");
                    transaction.commit();
                    return;
                }
                return;
            }
            case 5: {
                PageActivity pageActivity = (PageActivity) this.activity;
                int defaultCode = PageActivity.ZERO;
                ClipboardManager clipboardManager = (ClipboardManager) pageActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Each step of the clipboard chain is checked for null, and any null gives an
                // empty string. When no text is on the clipboard, the dictionary opens with empty
                // text. getPrimaryClip() is called again at each step rather than kept.
                String clipText = (clipboardManager == null || clipboardManager.getPrimaryClip() == null || clipboardManager.getPrimaryClip().getItemAt(0) == null
                        || clipboardManager.getPrimaryClip().getItemAt(0).getText() == null) ? "" : clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                DictionaryFragment dictionaryFragment = new DictionaryFragment(clipText);
                // The dialog is shown with an empty tag.
                dictionaryFragment.show(pageActivity.getSupportFragmentManager(), "");

                return;
            }
            default:
                // The default case covers every action other than 0 to 5, including negative
                // values, and each of them needs an AboutUsActivity.
                ComponentActivity activity = (AboutUsActivity) this.activity;
                int defaultIndex = AboutUsActivity.defaultIndex;
                // Runs the activity's normal back handling.
                activity.onBackPressed();
                return;
        }
    }
}
