/*
 * Binds each LocalLastVisitedPage in items to one inflated row, with a Glide-loaded cover and a
 * title. Every bind attaches a new ClickDispatcher that carries the adapter itself and the page,
 * so the dispatcher can reach itemSelectedListener.
 */
package org.valrito.noorlib.app.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.ui.listener.ClickDispatcher;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;

/**
 * Recently visited pages, one cover and title per page. A tap goes through ClickDispatcher kind 2
 * to itemSelectedListener. items is kept by reference, so its owner may change it and notify.
 */
public class RecentRecyclerAdapter extends RecyclerView.Adapter<RecentRecyclerAdapter.ViewHolder> {

    /**
     * Starts empty, so the list shows nothing until items is filled or replaced.
     */
    public List<LocalLastVisitedPage> items = new ArrayList<>();
    public RecentItemSelectedListener itemSelectedListener;

    /**
     * Has no methods, so any object can serve as the listener, and what a tap does with it is left
     * to ClickDispatcher.
     */
    public interface RecentItemSelectedListener {
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.last_read_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocalLastVisitedPage page = items.get(position);
        // Both the placeholder and the error image are no_cover, so a missing or failing cover
        // still gives the row an image. Tying Glide to the item view drops the old load when the
        // row is rebound.
        Glide.with(holder.itemView)
                .load(page.coverImageUrl)
                .placeholder(R.drawable.no_cover)
                .error(R.drawable.no_cover)
                .into(holder.cover);
        holder.title.setText(page.bookTitle);
        // A new listener is made on every bind, so the tap carries the page now in this row rather
        // than the one bound before recycling.
        holder.itemView.setOnClickListener(new ClickDispatcher(this, 2, page));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView title;

        public ViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.cover_image);
            title = view.findViewById(R.id.last_item_title);
        }
    }
}
