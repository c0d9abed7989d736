/*
 * List cell for one downloaded section: the constructor inflates the row layout and keeps its
 * section label, and bindSection fills that label with the section's volume, section number and
 * page range.
 */
package org.valrito.noorlib.app.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.components.LayoutHelper;
import org.valrito.noorlib.app.net.inputmodel.DownloadRequestDetail;

public class DownloadFileInfoCell extends FrameLayout {

    public Context context;
    public TextView sectionView;

    public DownloadFileInfoCell(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so the row can be added below with this cell's own layout
        // params.
        View view = inflater.inflate(R.layout.download_history_item, this, false);
        // The context is kept because bindSection needs it to load the format string.
        this.context = context;
        TextView dateView = (TextView) view.findViewById(R.id.date);
        sectionView = (TextView) view.findViewById(R.id.section);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        addView(view, new FrameLayout.LayoutParams(LayoutHelper.getSize(-1), LayoutHelper.getSize(-2.0f)));
    }

    public final void bindSection(DownloadRequestDetail.Section section) {
        // The format gets five arguments, the last one empty, and the whole result goes through
        // MainActivity.toPersianDigits before display.
        String sectionTitle =
                context.getString(R.string.download_part_ph, section.getVolumeNumber(), section.getSectionNumber(),
                        section.getFromPage(), section.getToPage(), "");
        sectionView.setText(MainActivity.toPersianDigits(sectionTitle));
    }


}
