/*
 * Binds tags to the platform's simple one-line list row and reports taps, with the row's adapter
 * position, through an optional ItemClickListener. performFiltration swaps the backing list and
 * redraws every row.
 */
package app.daltaza.com.hotdcontentmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tag manager's grid of tag texts.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    private List<Tag> tags;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;

    public TagAdapter(Context context, List<Tag> tags) {
        this.inflater = LayoutInflater.from(context);
        this.tags = tags;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Shows the given list in place of the old one.
     */
    public void performFiltration(List<Tag> filtered) {
        // Replaces the reference rather than copying it, so later changes to the caller's list
        // show on the next bind; notifyDataSetChanged is needed because the count and every row
        // may differ.
        tags = filtered;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;

        ViewHolder(View view) {
            super(view);
            // text1 is the TextView id inside simple_list_item_1, the layout inflated in
            // onCreateViewHolder.
            text = view.findViewById(android.R.id.text1);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored; the listener may receive NO_POSITION, -1, if
            // a tap lands while the list is being changed.
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(tags.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
