package tk.zielony.materialrecents;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Stand-in for MaterialRecents' RecentsAdapter: what each card of a RecentsList shows. */
public interface RecentsAdapter {
    int getCount();

    String getTitle(int position);

    Drawable getIcon(int position);

    View getView(int position);
}
