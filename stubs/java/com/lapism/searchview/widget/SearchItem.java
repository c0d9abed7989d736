package com.lapism.searchview.widget;

import android.content.Context;

/** Stand-in for lapism SearchView's SearchItem: one suggestion row, a title and an icon. */
public class SearchItem {
    private CharSequence title;
    private int icon1Resource;

    public SearchItem(Context context) {
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public int getIcon1Resource() {
        return icon1Resource;
    }

    public void setIcon1Resource(int icon1Resource) {
        this.icon1Resource = icon1Resource;
    }
}
