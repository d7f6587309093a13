/*
 * Binds tags to tag_item rows that show the tag text and, when the tag has an image url, that
 * image through Picasso. Tapping a row starts catPostActivity with the tag's id as an int extra
 * under "id".
 */
package app.daltaza.com.hotdcontentmanager;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Front screen's tags; tapping one opens its posts in catPostActivity.
 */
public class NewTagAdapter extends RecyclerView.Adapter<NewTagAdapter.MyViewHolder> {

    Context context;
    List<Tag> tags;

    public NewTagAdapter(Context context, List<Tag> tags) {
        this.context = context;
        this.tags = tags;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView image;

        public MyViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.tagText);
            image = view.findViewById(R.id.tagImage);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tag_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // final so the click listener can capture the tag bound to this row.
        final Tag tag = tags.get(position);
        holder.text.setText(tag.getText());
        // Visibility is set in both branches because rows are recycled: a holder that showed an
        // image for one tag must hide it when it is rebound to a tag without a url.
        if (tag.getUrl() != null) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(context).load(tag.getUrl()).placeholder(R.drawable.placeholder).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, catPostActivity.class);
                // getId returns an int, so the receiving screen must read this extra as an int,
                // not a string.
                intent.putExtra("id", tag.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
