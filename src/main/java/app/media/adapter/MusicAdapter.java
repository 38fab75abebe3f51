/*
 * Lists audio files as RecyclerView rows with a title, a timestamp, a size, bitrate and duration
 * line and an optional day-level date label. The owning AudioListFragment can run a multi-select
 * action mode. Binds read the fragment's inActionMode and allSelected fields, and the holder's
 * checkbox and tap handlers write allSelected. Each MusicModel's visible flag holds its row's
 * check state, and its favorite flag decides whether the date label shows. Outside action mode,
 * taps, long presses and the more icon go to MusicItemListener by adapter position.
 */
package app.media.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.editor.video.videomaker.std.R;

import app.audio.list.AudioListFragment;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private AudioListFragment fragment;
    /**
     * Kept by reference: the handlers change its models' visible flags in place, and setMusics
     * replaces it with the caller's list.
     */
    private List<MusicModel> musics;

    private MusicItemListener listener;
    private boolean showCheckbox;

    public MusicAdapter(List<MusicModel> musics, MusicItemListener listener, AudioListFragment fragment, boolean showCheckbox) {
        this.musics = musics;
        this.listener = listener;
        this.fragment = fragment;
        this.showCheckbox = showCheckbox;
    }

    @Override
    public void onBindViewHolder(@NonNull final MusicViewHolder holder, int position) {
        MusicModel music = musics.get(position);

        // The holder's checkbox listener is already attached, so a change of checked state here
        // runs onCheckedChanged during the bind. In action mode that calls
        // fragment.onCheckToggled.
        holder.checkBox.setChecked(musics.get(position).isVisible());
        holder.nameText.setText(music.getTitle());
        holder.timeText.setText(MediaUtils.formatDate(music.getDate(), "yyyy/MM/dd HH:mm:ss"));
        // The info line holds the formatted size, the bitrate with a kbps suffix and the formatted
        // duration, two spaces apart.
        holder.dateTimeText.setText(MediaUtils.formatSize(music.getSize()) + "  " + music.getBitrate() + "kbps" + "  " + MediaUtils.formatDuration(music.getDuration()));
        // Action mode shows the checkbox in place of the more icon. Both visibilities are set on
        // every bind because holders are recycled.
        if (fragment.inActionMode) {
            if (fragment.allSelected) {
                holder.checkBox.setChecked(musics.get(position).isVisible());
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.VISIBLE);
        }
        // The favorite flag decides whether the day-only label shows. Otherwise the label is
        // hidden, so the recycled holder does not keep an old one.
        if (music.isFavorite()) {
            holder.firstItemText.setText(MediaUtils.formatDate(music.getDate(), "yyyy/MM/dd"));
            holder.firstItemText.setVisibility(View.VISIBLE);
        } else {
            music.setFavorite(false);
            holder.firstItemText.setVisibility(View.GONE);
        }

    }

    @Override
    @NonNull
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_studio_audio, parent, false);
        return new MusicViewHolder(view);
    }

    public void setMusics(List<MusicModel> newMusics) {
        musics = new ArrayList<>();
        this.musics = newMusics;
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
        return musics.size();
    }

    /**
     * Callbacks get the adapter position at event time. onItemClick fires only outside action
     * mode; the other two fire in either mode.
     */
    public interface MusicItemListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);


    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private TextView firstItemText;
        private TextView dateTimeText;
        private ImageView thumbImage;
        private ImageView moreImage;
        private CheckBox checkBox;

        public MusicViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            dateTimeText = (TextView) itemView.findViewById(R.id.tv_date_time);
            thumbImage = (ImageView) itemView.findViewById(R.id.iv_thumb);
            moreImage = (ImageView) itemView.findViewById(R.id.iv_more);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            firstItemText = (TextView) itemView.findViewById(R.id.tv_first_item);
            checkBox.setOnCheckedChangeListener((btn, isChecked) -> onCheckedChanged(btn, isChecked));
            itemView.setOnClickListener(view -> onItemClick(view));
            itemView.setOnLongClickListener(view -> onItemLongClick(view));
            moreImage.setOnClickListener(view -> onMoreClick(view));
        }

        /**
         * Only in action mode, mirrors the box into the model's visible flag and into
         * fragment.allSelected. Checking sets allSelected once a full scan finds every model
         * visible, e.g. 4 of 4; it never clears the field there, while unchecking always does.
         * onCheckToggled is told after the flags change.
         */
        private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (fragment.inActionMode) {
                if (isChecked) {
                    musics.get(getAdapterPosition()).setVisible(true);
                    boolean allSelected = true;
                    for (MusicModel musicModel : musics) {
                        if (!musicModel.isVisible()) {
                            allSelected = false;
                        }
                    }
                    if (allSelected) {
                        fragment.allSelected = true;
                    }
                } else {
                    fragment.allSelected = false;
                    musics.get(getAdapterPosition()).setVisible(false);
                }
                fragment.onCheckToggled(checkBox, getAdapterPosition());
            }
        }

        /**
         * In action mode a tap flips the visible flag and sets the checkbox to match. That fires
         * onCheckedChanged, which may reset allSelected to true and also calls onCheckToggled.
         * This method then calls onCheckToggled itself.
         */
        private void onItemClick(View view) {
            if (fragment.inActionMode) {
                MusicModel selectedMusicModel = musics.get(getAdapterPosition());
                fragment.allSelected = false;
                if (selectedMusicModel.isVisible()) {
                    selectedMusicModel.setVisible(false);
                    checkBox.setChecked(selectedMusicModel.isVisible());
                } else {
                    selectedMusicModel.setVisible(true);
                    checkBox.setChecked(selectedMusicModel.isVisible());
                }
                fragment.onCheckToggled(checkBox, getAdapterPosition());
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
