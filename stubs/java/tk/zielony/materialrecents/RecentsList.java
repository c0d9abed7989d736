package tk.zielony.materialrecents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for MaterialRecents' RecentsList: a scrolling stack of cards, each a header (icon and
 * title) over the adapter's view. Tapping a card reports its position; tapping beside the cards
 * reports an outside click.
 */
public class RecentsList extends ScrollView {
    private final LinearLayout cards;
    private OnItemClickListener onItemClickListener;

    public RecentsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        cards.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onOutsideClick();
        });
        addView(cards, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecentsAdapter adapter) {
        cards.removeAllViews();
        int pad = dp(8);
        // MaterialRecents draws the cards overlapping in a tilted stack like the system recents
        // screen. This stub places them one under another in a plain scrolling column.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView header = new TextView(getContext());
            header.setText(adapter.getTitle(i));
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(pad, pad, pad, pad);
            header.setCompoundDrawablePadding(pad);
            Drawable icon = adapter.getIcon(i);
            header.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            content.addView(header);
            content.addView(adapter.getView(i), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(240)));
            FrameLayout card = new FrameLayout(getContext());
            card.setElevation(dp(4));
            card.addView(content);
            View overlay = new View(getContext());
            final int position = i;
            overlay.setOnClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.onItemClick(position);
            });
            card.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(pad * 2, pad * 2, pad * 2, 0);
            cards.addView(card, lp);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onOutsideClick();
    }
}
