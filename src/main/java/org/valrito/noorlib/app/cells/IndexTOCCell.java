/*
 * Table-of-contents row: inflates the item layout, keeps its title and its two icons as public
 * fields for outside code to set, and hides the count view.
 */
package org.valrito.noorlib.app.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.AndroidUtilities;
import org.valrito.noorlib.app.components.LayoutHelper;

public class IndexTOCCell extends FrameLayout {

    public TextView titleView;

    public ImageView hasChildIcon;
    public ImageView expandedIcon;

    public IndexTOCCell(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toc_item, this, false);
        titleView = (TextView) view.findViewById(R.id.title);
        hasChildIcon = (ImageView) view.findViewById(R.id.has_child_ic);
        expandedIcon = (ImageView) view.findViewById(R.id.expanded_ic);
        TextView countView = (TextView) view.findViewById(R.id.count);
        // GONE rather than INVISIBLE, so the hidden count takes no space in the row.
        countView.setVisibility(View.GONE);
        LayoutParams lp = new FrameLayout.LayoutParams(LayoutHelper.getSize(-1), LayoutHelper.getSize(-2.0f), 0);
        // All four margins are zero dp, so the row sits flush inside the cell.
        lp.setMargins(AndroidUtilities.dpToPixels(0), AndroidUtilities.dpToPixels(0), AndroidUtilities.dpToPixels(0), AndroidUtilities.dpToPixels(0));
        addView(view, lp);
    }
}
