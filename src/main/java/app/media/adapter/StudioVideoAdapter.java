/*
 * Lists saved videos as RecyclerView rows and lets the owning StudioVideoFragment run a
 * multi-select action mode. Each row has a name, a timestamp, a size, a duration, a Glide
 * thumbnail and an optional day-level date label. Binds read the fragment's inActionMode and
 * allChecked fields, and the holder's checkbox and tap handlers write allChecked. Each
 * VideoModel's selected flag holds its row's check state, while its favorite flag decides whether
 * the date label shows. Outside action mode, taps, long presses and the more icon go to
 * StudioItemListener by adapter position.
 */
package app.media.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.editor.video.videomaker.std.R;

import app.audio.list.StudioVideoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudioVideoAdapter extends RecyclerView.Adapter<StudioVideoAdapter.StudioViewHolder> {

    private StudioVideoFragment fragment;
    /**
     * Kept by reference: the handlers change its models' selected flags in place, and setVideos
     * swaps in the caller's list.
     */
    private List<VideoModel> videos;

    private StudioItemListener listener;
    private boolean showCheckbox;

    public StudioVideoAdapter(List<VideoModel> videos, StudioItemListener listener, StudioVideoFragment fragment, boolean showCheckbox) {
        this.videos = videos;
        this.listener = listener;
        this.fragment = fragment;
        this.showCheckbox = showCheckbox;
    }

    @Override
    public void onBindViewHolder(@NonNull final StudioViewHolder holder, int position) {
        VideoModel video = videos.get(position);

        // The checkbox listener is already attached, so a change of checked state here runs
        // onCheckedChanged during the bind. In action mode that calls fragment.onCheckChanged.
        holder.checkBox.setChecked(videos.get(position).isSelected());
        holder.nameText.setText(video.getDisplayName());
        holder.timeText.setText(MediaUtils.formatDate(video.getDate(), "yyyy/MM/dd HH:mm:ss"));
        holder.dateTimeText.setText(MediaUtils.formatSize(video.getLength()));
        // getDuration is parsed with Long.parseLong, so it must hold a plain decimal number;
        // otherwise the exception escapes the bind.
        holder.durationText.setText(MediaUtils.formatDuration(Long.parseLong(video.getDuration())));
        try {
            // Glide.with(fragment) ties the load to the fragment's lifecycle, so requests pause
            // and are cleared along with it.
            RequestBuilder<?> request = com.bumptech.glide.Glide.with(fragment).load(Uri.fromFile(new File(video.getFilePath())));

            // MediaStoreSignature adds the mime type, the date parsed as a number and orientation
            // 0 to Glide's cache key. A new date therefore forces a fresh thumbnail instead of the
            // cached one. A non-numeric date throws before into(), and the catch leaves the
            // holder's previous image.
            request.signature(new MediaStoreSignature("/*", Long.parseLong(video.getDate()), 0)).into(holder.thumbImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Action mode shows the checkbox in place of the more icon. Both visibilities are set on
        // every bind because holders are recycled.
        if (fragment.inActionMode) {
            if (fragment.allChecked) {
                holder.checkBox.setChecked(videos.get(position).isSelected());
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.VISIBLE);
        }
        // The favorite flag decides whether the day-only date label shows. Otherwise the label is
        // hidden, so an old label does not linger on a recycled holder.
        if (video.isFavorite()) {
            holder.firstItemText.setText(MediaUtils.formatDate(video.getDate(), "yyyy/MM/dd"));
            holder.firstItemText.setVisibility(View.VISIBLE);
        } else {
            video.setFavorite(false);
            holder.firstItemText.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public StudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_studio_video_first_item, parent, false);
        return new StudioViewHolder(view);
    }

    public void setVideos(List<VideoModel> newVideos) {
        videos = new ArrayList<>();
        this.videos = newVideos;
        notifyDataSetChanged();
    }

    /**
     * Redraws the rows after the list or the models' flags changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Callbacks get the adapter position at event time. onItemClick fires only outside action
     * mode.
     */
    public interface StudioItemListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);
    }

    public class StudioViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView dateTimeText;
        private TextView firstItemText;
        private TextView durationText;
        private TextView timeText;
        private ImageView thumbImage;
        private ImageView moreImage;
        private CheckBox checkBox;

        public StudioViewHolder(View itemView) {
            super(itemView);
            firstItemText = (TextView) itemView.findViewById(R.id.tv_first_item);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            dateTimeText = (TextView) itemView.findViewById(R.id.tv_date_time);
            thumbImage = (ImageView) itemView.findViewById(R.id.iv_thumb);
            moreImage = (ImageView) itemView.findViewById(R.id.iv_more);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            durationText = (TextView) itemView.findViewById(R.id.tv_time1);
            checkBox.setOnCheckedChangeListener((btn, isChecked) -> onCheckedChanged(btn, isChecked));
            itemView.setOnClickListener(view -> onItemClick(view));
            itemView.setOnLongClickListener(view -> onItemLongClick(view));
            moreImage.setOnClickListener(view -> onMoreClick(view));
        }

        /**
         * Only in action mode, copies the box state into the model's selected flag and into
         * fragment.allChecked. Checking sets allChecked when a full scan finds every model
         * selected, e.g. 5 of 5, and never clears it; unchecking always clears it. onCheckChanged
         * runs afterwards.
         */
        private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (fragment.inActionMode) {
                if (isChecked) {
                    videos.get(getAdapterPosition()).setSelected(true);
                    boolean allChecked = true;
                    for (VideoModel videoModel : videos) {
                        if (!videoModel.isSelected()) {
                            allChecked = false;
                        }
                    }
                    if (allChecked) {
                        fragment.allChecked = true;
                    }
                } else {
                    fragment.allChecked = false;
                    videos.get(getAdapterPosition()).setSelected(false);
                }
                fragment.onCheckChanged(checkBox, getAdapterPosition());
            }
        }

        /**
         * A tap in action mode flips the selected flag and sets the checkbox to match. That fires
         * onCheckedChanged, which may set allChecked back to true and calls onCheckChanged. This
         * method then calls onCheckChanged again.
         */
        private void onItemClick(View view) {
            if (fragment.inActionMode) {
                VideoModel videoModel = videos.get(getAdapterPosition());
                fragment.allChecked = false;
                if (videoModel.isSelected()) {
                    videoModel.setSelected(false);
                    checkBox.setChecked(videoModel.isSelected());
                } else {
                    videoModel.setSelected(true);
                    checkBox.setChecked(videoModel.isSelected());
                }
                fragment.onCheckChanged(checkBox, getAdapterPosition());
            } else {
                listener.onItemClick(getAdapterPosition());
            }
        }

        private boolean onItemLongClick(View view) {
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClick(View view) {
            listener.onMoreClick(getAdapterPosition());
        }
    }
}
