/*
 * One row of the subject list, binding a SubjectItem's title and showing a child icon only when
 * the item has children. Clicks on the icon and on the title each go to a SubjectItemClickListener
 * built with this view and the item. The two listeners are told apart by 0 for the icon and 1 for
 * the title. clickListener is a public field set through setCallback.
 */
package org.valrito.noorlib.app.fragment.subject;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.subject.SubjectItemClickListener;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.SubjectItem;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;

public class SubjectItemView extends BaseItemView<SubjectItem> {
    public TextViewEx titleView;
    public ImageView hasChildIcon;
    public SubjectItemView.OnSubjectClickListener clickListener;
    public SubjectItemView(@NonNull Context context) {
        super(context);
        titleView = findViewById(R.id.title);
        hasChildIcon = findViewById(R.id.has_child_ic);

    }

    @Override
    public void bind(int position, SubjectItem item) {
        String subjectName = item.nodeTitle;
        // A null nodeTitle clears the text the view already showed.
        if (subjectName != null) {
            titleView.setText(subjectName);
        } else titleView.setText(null);
        // GONE rather than INVISIBLE, so a row with no children gives no space to the icon.
        hasChildIcon.setVisibility( (item.hasChildren)?View.VISIBLE: View.GONE);
        // New listeners are set on every bind, so a recycled row reports the item it shows now and
        // not one it showed before.
        hasChildIcon.setOnClickListener(new SubjectItemClickListener(this, item, 0));
        titleView.setOnClickListener(new SubjectItemClickListener(this, item, 1));
    }

    @Override
    public int getLayoutId() {
        return R.layout.subject_item_layout;
    }

    public void setCallback(SubjectItemView.OnSubjectClickListener clickListener) {
        this.clickListener=clickListener;
    }

    /**
     * Marker interface with no methods. The fragment implements it, and the list and item views
     * hold it as clickListener.
     */
    public interface OnSubjectClickListener{

    }
}
