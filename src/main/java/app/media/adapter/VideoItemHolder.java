/*
 * Holds the views of a video picker row and fills them through the static bindVideo. bindVideo
 * takes a Context for Glide, the holder and the VideoModel, so any adapter can bind rows with it.
 */
package app.media.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.bumptech.glide.Glide;
import com.editor.video.videomaker.std.R;

import java.io.File;

public class VideoItemHolder extends RecyclerView.ViewHolder {

    TextView nameText, sizeText, dateCreatedText;
    ImageView avatarImage;

    public VideoItemHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.name);
        avatarImage = (ImageView) itemView.findViewById(R.id.avatar);
        sizeText = (TextView) itemView.findViewById(R.id.size);
        dateCreatedText = (TextView) itemView.findViewById(R.id.dateCreate);
    }

    public static void bindVideo(Context context, VideoItemHolder holder, VideoModel video) {
        // Show the file name without its extension when the file exists
        if (new File(video.getFilePath()).exists()) {
            String nameFile = new File(video.getFilePath()).getName();
            // Strips only the last extension, e.g. 'a.b.mp4' becomes 'a.b'. A name without a dot
            // falls back to the display name.
            String[] parts = nameFile.split("\\.");
            if (parts.length >= 2) {
                holder.nameText.setText(nameFile.substring(0, nameFile.lastIndexOf("." + parts[parts.length - 1])));
            } else {
                holder.nameText.setText(video.getDisplayName());
            }
        } else {
            holder.nameText.setText(video.getDisplayName());
        }
        // The size line holds the size, the format name and the duration, two spaces apart.
        // getDuration must parse as a long, or the bind throws.
        holder.sizeText.setText(MediaUtils.formatSize(video.getLength())
                + "  " + MediaUtils.getFormatName(video.getFilePath())
                + "  " + MediaUtils.formatDuration(Long.parseLong(video.getDuration())));
        // Glide loads the raw path string, and no cache signature is set.
        Glide.with(context).load(video.getFilePath()).into(holder.avatarImage);
    }
}
