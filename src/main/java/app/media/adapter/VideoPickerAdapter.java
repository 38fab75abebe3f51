package app.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.editor.video.videomaker.std.R;
import com.yalantis.multiselection.lib.adapter.BaseAdapter;

import app.media.listener.ItemClickListener;

/**
 * Rows are bound with VideoItemHolder.bindVideo from the element getItemAt returns for each position.
 */
public class VideoPickerAdapter extends BaseAdapter<VideoModel, VideoItemHolder> {

    private ItemClickListener listener;
    private Context context;

    public VideoPickerAdapter(Context context, ItemClickListener listener) {
        super(VideoModel.class);
        this.context = context;
        this.listener = listener;
    }

    private void onDelayedClick(View view, VideoItemHolder holder) {
        view.setPressed(false);
        listener.onItemClick(holder.getAdapterPosition());
    }

    // Show the pressed state briefly before reporting the click
    private void onItemPressed(VideoItemHolder holder, View view) {
        view.setPressed(true);
        // The view stays pressed for 200 ms. The adapter position is read when the delay ends, not
        // at tap time.
        view.postDelayed(() -> onDelayedClick(view, holder), 200);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoItemHolder holder, int position) {
        // The base binding runs first. The click listener set below replaces any listener it put
        // on itemView.
        super.onBindViewHolder(holder, position);
        VideoItemHolder.bindVideo(context, holder, getItemAt(position));
        holder.itemView.setOnClickListener(view -> onItemPressed(holder, view));
    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new VideoItemHolder(v);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
