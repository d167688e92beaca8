package adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinia.pencilsketch.R;

/**
 * Lists the frames, each shown by its drawable.
 */
public class FrameAdapter extends FilterAdapter {

    public FrameAdapter(Context context, String[] frames) {
        super(context, frames, R.layout.item_frame);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(
                context.getResources().getIdentifier(items[position], "drawable", context.getPackageName()));
    }
}
