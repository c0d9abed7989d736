/*
 * Subject tree row: inflates the subject item layout and exposes its title, its count and its two
 * icons as public fields, for outside code to set their text and visibility directly.
 */
package org.valrito.noorlib.app.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.components.LayoutHelper;

public class SubjectIndexCell extends FrameLayout {

    public TextView titleView;
    public TextView countView;
    public ImageView hasChildIcon;
    public ImageView expandedIcon;

    public SubjectIndexCell(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated unattached and then added with explicit params, so this FrameLayout wraps
        // exactly one child row.
        View view = inflater.inflate(R.layout.subject_item_layout, this, false);
        titleView = (TextView) view.findViewById(R.id.title);
        countView = (TextView) view.findViewById(R.id.count);
        hasChildIcon = (ImageView) view.findViewById(R.id.has_child_ic);
        expandedIcon = (ImageView) view.findViewById(R.id.expanded_ic);
        addView(view, new FrameLayout.LayoutParams(LayoutHelper.getSize(-1), LayoutHelper.getSize(-2.0f)));
    }


}
