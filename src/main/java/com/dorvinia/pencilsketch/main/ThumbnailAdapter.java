/*
 * RecyclerView adapter that shows one thumbnail per Uri and forwards taps and long presses, with
 * the position and the Uri, to a Listener. The list is kept by reference, so the item count and
 * each bind read its current contents. Each bind loads the image through Glide with both caches
 * skipped.
 */
package com.dorvinia.pencilsketch.main;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvinia.pencilsketch.R;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder>
{


    /**
     * Must be set with setListener before any thumbnail is touched, because both handlers call it
     * without a null check.
     */
    private Listener listener;

    private List<Uri> uris;

    Context context;

    public ThumbnailAdapter(Context context, List<Uri> uris) {
        this.context = context;

        this.uris = uris;
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position)
    {
        // Skipping the disk and memory caches makes every bind read the Uri again, so changed
        // content shows; centerCrop fills the cell, with img_placeholder while loading and
        // no_image on failure.
        Glide.with(context)
                .load(uris.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .placeholder(R.drawable.img_placeholder)
                .error(R.drawable.no_image)
                .into(holder.thumbnailImage);

    }

    @NonNull
    @Override
    public ThumbnailAdapter.ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.picker_grid_item_gallery_thumbnail, parent, false);
        return new ThumbnailHolder(view);
    }

    public void setListener(ThumbnailAdapter.Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailImage;
        public ThumbnailHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailImage = itemView.findViewById(R.id.thumbnail_image);
            thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition gives the position as currently laid out, and is used both
                    // to report the tap and to look up the Uri.
                    listener.onItemClick(getLayoutPosition(),uris.get(getLayoutPosition()));
                }
            });
            thumbnailImage.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    listener.onItemLongClick(getLayoutPosition(),uris.get(getLayoutPosition()));
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    public interface Listener {
        void onItemClick(int position, Uri selecteduri);

        void onItemLongClick(int pos, Uri uri);
    }

}
