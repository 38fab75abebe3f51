/*
 * Shows GIF files as RecyclerView rows and lets the owning GifListFragment run a multi-select
 * mode. Each row has a decoded GifDrawable thumbnail, a title, a size and format line, a timestamp
 * and an optional day-level date label. The fragment's selectionMode and allSelected fields are
 * shared state: every bind reads them, and the holder's checkbox and tap handlers write
 * allSelected. Each GifModel's enabled flag stores its row's check state. Outside selection mode,
 * taps, long presses and the more icon are passed to GifItemListener.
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

import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.editor.video.videomaker.std.R;

import app.audio.list.GifListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

    /**
     * Shared with the fragment: every bind reads its selectionMode and allSelected fields, and the
     * holder's checkbox and tap handlers write them.
     */
    private GifListFragment fragment;
    /**
     * Kept by reference, not copied: the holder's handlers change its models' enabled flags in
     * place, and setGifs swaps in the caller's list.
     */
    private List<GifModel> gifs;
    private GifItemListener listener;
    private boolean showCheckbox;

    public GifAdapter(List<GifModel> gifs, GifItemListener listener, GifListFragment fragment, boolean showCheckbox) {
        this.gifs = gifs;
        this.listener = listener;
        this.fragment = fragment;
        this.showCheckbox = showCheckbox;
    }

    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
        Logger.log("cccccccccccccccc  "+gifs.get(position).getDate());
        GifModel gif = gifs.get(position);
        // The checkbox listener is attached in the holder constructor. If this call changes the
        // checked state, it runs onCheckedChanged during the bind, which in selection mode calls
        // fragment.toggleSelection.
        holder.checkBox.setChecked(gifs.get(position).isEnabled());
        holder.nameText.setText(gif.getTitle());
        // The second line joins the formatted size and the format name taken from the path, two
        // spaces apart.
        holder.dateTimeText.setText(MediaUtils.formatSize(gif.getSize()) + "  " + MediaUtils.getFormatName(gif.getPath()));
        try {
            // A new GifDrawable is decoded from the file on every bind. On IOException the
            // row's image is cleared.
            GifDrawable gifDrawable = new GifDrawable(gif.getPath());
            holder.gifThumb.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
            holder.gifThumb.setImageDrawable(null);
        }
        // Guarded, so a formatting failure only leaves this recycled holder showing the time text
        // from the row it displayed before.
        try {
            holder.timeText.setText(MediaUtils.formatDate(gif.getDate(), "yyyy/MM/dd HH:mm:ss"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Selection mode swaps the more icon for the checkbox. Both visibilities are set on every
        // bind because holders move between rows.
        if (fragment.selectionMode) {
            if (fragment.allSelected) {
                holder.checkBox.setChecked(gifs.get(position).isEnabled());
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.VISIBLE);
        }
        // A model's selected flag decides whether the day-only date label appears on this row.
        // Otherwise the label is hidden, so a recycled holder drops an earlier one.
        if (gif.isSelected()) {
            holder.firstItemText.setText(MediaUtils.formatDate(gif.getDate(), "yyyy/MM/dd"));
            holder.firstItemText.setVisibility(View.VISIBLE);
        } else {
            gif.setSelected(false);
            holder.firstItemText.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gift_studio, parent, false);
        return new GifViewHolder(view);
    }

    public void setGifs(List<GifModel> newGifs) {
        gifs = new ArrayList<>();
        this.gifs = newGifs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    /**
     * Each callback gets the holder's adapter position when the event happens. onItemClick is
     * called only outside selection mode; long presses and more-icon taps are forwarded in either
     * mode.
     */
    public interface GifItemListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private TextView firstItemText;
        private TextView dateTimeText;
        private GifImageView gifThumb;
        private ImageView moreImage;
        private CheckBox checkBox;

        public GifViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            dateTimeText = (TextView) itemView.findViewById(R.id.tv_date_time);
            gifThumb = (GifImageView) itemView.findViewById(R.id.iv_thumb);
            moreImage = (ImageView) itemView.findViewById(R.id.iv_more);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            firstItemText = (TextView) itemView.findViewById(R.id.tv_first_item);
            checkBox.setOnCheckedChangeListener((btn, isChecked) -> onCheckedChanged(btn, isChecked));
            itemView.setOnClickListener(view -> onItemClick(view));
            itemView.setOnLongClickListener(view -> onItemLongClick(view));
            moreImage.setOnClickListener(view -> onMoreClick(view));
        }

        /**
         * Does nothing outside selection mode; otherwise it keeps the model flag and
         * fragment.allSelected in step with the box. Checking scans the whole list and sets
         * allSelected only when every model is enabled, e.g. checking the third of 3 rows when the
         * other two are already enabled. Checking never clears the field, while unchecking always
         * does. toggleSelection is called after the flags change.
         */
        private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (fragment.selectionMode) {
                if (isChecked) {
                    gifs.get(getAdapterPosition()).setEnabled(true);
                    boolean allChecked = true;
                    for (GifModel gif : gifs) {
                        if (!gif.isEnabled()) {
                            allChecked = false;
                        }
                    }
                    if (allChecked) {
                        fragment.allSelected = true;
                    }
                } else {
                    fragment.allSelected = false;
                    gifs.get(getAdapterPosition()).setEnabled(false);
                }
                fragment.toggleSelection(checkBox, getAdapterPosition());
            }
        }

        /**
         * In selection mode a tap flips the model's enabled flag and mirrors it on the checkbox.
         * That setChecked fires onCheckedChanged, which can set allSelected back to true once
         * every model is enabled and also calls toggleSelection. This method then calls
         * toggleSelection itself.
         */
        private void onItemClick(View view) {
            if (fragment.selectionMode) {
                GifModel gif = gifs.get(getAdapterPosition());
                fragment.allSelected = false;
                if (gif.isEnabled()) {
                    gif.setEnabled(false);
                    checkBox.setChecked(gif.isEnabled());
                } else {
                    gif.setEnabled(true);
                    checkBox.setChecked(gif.isEnabled());
                }
                fragment.toggleSelection(checkBox, getAdapterPosition());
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
