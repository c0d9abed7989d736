/*
 * Shows a book's cover and title in a dialog that cannot be cancelled. onCreate reads the title
 * and image URL from the "title" and "image" argument strings, and onCreateView binds them. Glide
 * loads the URL into the cover view, showing R.drawable.no_cover while loading and again if
 * loading fails. Only the close button dismisses the dialog.
 */
package org.valrito.noorlib.app.components.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import org.valrito.noorlib.R;

public class CoverImageDialog extends DialogFragment {
    public static final int DEFAULT_INT = 0;

    public String title;
    public String imageUrl;

    public TextView titleView;
    public ImageView coverImageView;

    public CoverImageDialog() {

    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, both fields stay null when onCreateView binds them.
        if (arguments != null) {
            this.title = arguments.getString("title");
            this.imageUrl = arguments.getString("image");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.cover_image_dialog, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        titleView = root.findViewById(R.id.book_title);
        coverImageView = root.findViewById(R.id.cover_image);

        root.findViewById(R.id.cover_close).setOnClickListener(v -> dismiss());

        // Glide.with(root) ties the load to the view, so a pending load is dropped along with the
        // dialog's view.
        Glide.with(root).load(imageUrl)
                .error(R.drawable.no_cover)
                .placeholder(R.drawable.no_cover)
                .into(coverImageView);
        titleView.setText(title);

        return root;
    }


}
