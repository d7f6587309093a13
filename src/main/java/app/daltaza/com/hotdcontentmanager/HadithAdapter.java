/*
 * Binds a list of items to a RecyclerView, one inflated hadith_item row per entry showing its
 * title and its image loaded by Picasso, and makes each row start ApproveActivity for its item.
 * The adapter keeps the caller's list reference, so a caller that changes that list must notify
 * the adapter itself.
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
 * Grid of live items; tapping one opens it in ApproveActivity.
 */
public class HadithAdapter extends RecyclerView.Adapter<HadithAdapter.MyViewHolder> {

    Context context;
    List<Hadith> hadithList;

    public HadithAdapter(Context context, List<Hadith> hadithList) {
        this.context = context;
        this.hadithList = hadithList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.hadithTitle);
            image = view.findViewById(R.id.hadithImage);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hadith_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // h is final so the click listener below can capture the item bound at this moment; a
        // recycled holder gets a new listener on its next bind.
        final Hadith h = hadithList.get(position);
        holder.title.setText(h.getTitle());
        // The placeholder drawable shows until Picasso finishes loading the url.
        Picasso.with(context).load(h.getUrl()).placeholder(R.drawable.placeholder).into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ApproveActivity.class);
                // The item goes in whole as a Serializable under "hadith", and its title, date and
                // url go in again as plain strings under their own keys.
                intent.putExtra("hadith", h);
                intent.putExtra("title", h.getTitle());
                intent.putExtra("date", h.getDate());
                intent.putExtra("url", h.getUrl());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hadithList.size();
    }
}
