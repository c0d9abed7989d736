/*
 * Handles clicks on the OCR screen, with mode selecting one of five actions on the shared
 * OcrFragment. Mode 0 switches to text input, mode 1 opens an image-source picker dialog, mode 2
 * resets the input, mode 3 pastes clipboard text, and any other value starts the search. Modes 0
 * and 2 both set imageUri to null, so after either one the fragment holds no chosen image. Mode 2
 * also removes the stored last_uri preference.
 */
package app.listeners;

import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.FragmentItemViewFactory;
import org.valrito.noorlib.app.fragment.OcrFragment;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.service.CacheManagerNL;

public final class OcrClickListener implements View.OnClickListener {
    public final int mode;
    public final OcrFragment fragment;

    public OcrClickListener(OcrFragment fragment, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                OcrFragment ocrFragment = fragment;
                // Switches the screen to text entry: the similarity toggle is deselected, the text
                // toggle is selected, and the text field is enabled and shown while the image view
                // is hidden.
                ocrFragment.ocrSimilarity.setSelected(false);
                ocrFragment.similarityText.setSelected(true);
                ocrFragment.inputText.setEnabled(true);
                ocrFragment.inputText.setVisibility(View.VISIBLE);
                ocrFragment.inputImage.setVisibility(View.INVISIBLE);
                ocrFragment.imageUri = null;
                return;
            }
            case 1: {
                Fragment fragment = this.fragment;
                fragment.getClass();
                // The two labels are matched by position, so the callback receives the chosen
                // index, 0 or 1.
                CharSequence[] items = {"دوربین", "گالری"};
                Typeface typeface = ResourcesCompat.getFont(fragment.requireContext(), R.font.iran_sans);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.getContext());
                builder.title(R.string.take_photo);
                builder.items(items);
                FragmentItemViewFactory factory = new FragmentItemViewFactory(12, fragment);
                // A selected index of -1 starts the single-choice list with no item preselected.
                builder.itemsCallbackSingleChoice(-1, factory);
                builder.typeface(typeface, typeface);
                // END aligns the list items to the end side of the dialog.
                builder.itemsGravity(GravityEnum.END);
                builder.show();
                return;
            }
            case 2: {
                OcrFragment ocrFragment = this.fragment;
                ocrFragment.inputText.setText("");
                ocrFragment.inputText.setVisibility(View.VISIBLE);
                ocrFragment.inputImage.setImageURI(null);
                // The launch button gets the disabled background and the search hint text, which
                // matches the cleared input set above.
                ocrFragment.launchButton.setBackground(ContextCompat.getDrawable(ocrFragment.requireContext(), R.drawable.ocr_result_btn_disabled));
                ocrFragment.launchButton.setText(R.string.search_hint);
                CacheManagerNL.getInstance().prefs.edit().remove("last_uri").apply();
                ocrFragment.imageUri = null;
                return;
            }
            case 3: {
                OcrFragment ocrFragment = this.fragment;
                TextView textView = ocrFragment.inputText;
                // Three checks must pass before pasting: a primary clip exists, it declares
                // text/plain, and the text of its first item is non-empty. Each failure shows the
                // same clipboard_is_empty toast.
                ClipboardManager clipboardManager = (ClipboardManager) ocrFragment.getContext().getSystemService("clipboard");
                if (!clipboardManager.hasPrimaryClip()) {
                    SmartToast.makeText(ocrFragment.getContext(), ocrFragment.getString(R.string.clipboard_is_empty)).show();
                } else if (!clipboardManager.getPrimaryClipDescription().hasMimeType("text/plain")) {
                    SmartToast.makeText(ocrFragment.getContext(), ocrFragment.getString(R.string.clipboard_is_empty)).show();
                } else {
                    // Only item 0 of the clip is read; any further items in the clip are ignored.
                    String clipboardContent = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    if (clipboardContent.isEmpty()) {
                        SmartToast.makeText(ocrFragment.getContext(), ocrFragment.getString(R.string.clipboard_is_empty)).show();
                    } else {
                        textView.setText(clipboardContent);
                    }
                }
                return;
            }
            default: {
                OcrFragment ocrFragment = this.fragment;
                // Any mode above 3 starts the search with whatever input the fragment currently
                // holds.
                ocrFragment.startSearch();
            }
        }
    }
}
