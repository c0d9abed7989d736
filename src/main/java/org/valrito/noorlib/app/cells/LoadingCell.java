/*
 * The spinner is added with centre gravity, and onMeasure fixes the row's size whatever the parent
 * asks for.
 */
package org.valrito.noorlib.app.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.valrito.noorlib.app.AndroidUtilities;
import org.valrito.noorlib.app.components.LayoutHelper;
import org.valrito.noorlib.app.components.RadialProgressView;

/**
 * List row holding a centred spinner.
 */
public class LoadingCell extends FrameLayout {

    public LoadingCell(Context context) {
        super(context);
        RadialProgressView progressView = new RadialProgressView(context);
        addView(progressView, new FrameLayout.LayoutParams(LayoutHelper.getSize(-2.0f), LayoutHelper.getSize(-2.0f), Gravity.CENTER));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec but is forced to EXACTLY, and height is always
        // dpToPixels(54), so the row neither shrinks to the spinner's wrap size nor grows with an
        // unbounded parent.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dpToPixels(54), MeasureSpec.EXACTLY));
    }
}
