/*
 * Shows a list of music items as RecyclerView rows, each with the item's title, its duration
 * formatted by MediaUtils, and a thumbnail that Glide loads from the item's file path. The list is
 * held by reference: row count and row binding both read from it, and setMusicList swaps it out
 * and redraws every row. A tap on a row goes to the ItemClickListener as the row's current adapter
 * position.
 */
package app.media.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.bumptech.glide.Glide;
import com.editor.video.videomaker.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPickerAdapter extends RecyclerView.Adapter<MusicPickerAdapter.MusicViewHolder> {

    /**
     * Must be non-null before the RecyclerView asks for the item count, because getItemCount calls
     * size() on it.
     */
    private List<MusicModel> musicList;
    private Context context;
    private ItemClickListener listener;

    public MusicPickerAdapter(Context context,
            List<MusicModel> musicList,
            ItemClickListener listener) {
        this.context = context;
        this.musicList = musicList;
        this.listener = listener;
    }

    /**
     * Receives the adapter position of the tapped row. RecyclerView reports NO_POSITION (-1) when
     * the row is not currently bound to an item.
     */
    public interface ItemClickListener {
        void onItemClick(int index);
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
            int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_music, viewGroup, false);
        return new MusicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder h, int position) {
        MusicModel model = musicList.get(position);

        h.titleView.setText(model.getTitle());
        h.durationView.setText(MediaUtils.formatDuration(model.getDuration()));

        // Glide ties the request to the adapter's context and loads the image into the row's
        // ImageView, so a recycled row shows the new item's picture.
        Glide.with(this.context).load(Uri.fromFile(new File(model.getPath())))
                .into(h.thumbView);

    }

    /**
     * Keeps the caller's own list object rather than a copy and redraws every row, so later edits
     * to that list appear only after another notify call.
     */
    public void setMusicList(List<MusicModel> musicList) {
        this.musicList = new ArrayList<>();
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView durationView;
        private ImageView thumbView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            durationView = (TextView) itemView.findViewById(R.id.tv_time);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            itemView.setOnClickListener(v -> handleClick(v));
        }

        private void handleClick(View view) {
            // The position is read when the tap happens, not when the row was bound, so it still
            // points to the right item after rows are inserted or removed.
            listener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }
}
