/*
 * Lists videos as RecyclerView rows with a name, a size and duration line, a Glide thumbnail and
 * an optional more icon, and mixes native ad rows in among them. getItemViewType marks each
 * position as ad or video, and onCreateViewHolder inflates the matching layout. onBindViewHolder
 * fills an ad from the list AppCore supplied at construction, then fills the video fields. Taps,
 * long presses and more-icon taps are passed to VideoItemListener.
 */
package app.media.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AppCore;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.editor.video.videomaker.std.R;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * These are the view types that getItemViewType returns and that onCreateViewHolder switches
     * on.
     */
    private static final int VIEW_TYPE_VIDEO = 0;
    private static final int VIEW_TYPE_AD = 1;
    private Context context;
    private List<VideoModel> videos;
    private VideoItemListener listener;
    /**
     * Read once in the constructor from AppCore. When it is empty, ad rows still inflate the ad
     * layout but get no ad content.
     */
    private List<UnifiedNativeAd> nativeAds;
    private boolean showMoreButton;

    public VideoAdapter(List<VideoModel> videos, VideoItemListener listener, Context context, boolean showMoreButton) {
        this.videos = videos;
        this.listener = listener;
        this.context = context;
        this.showMoreButton = showMoreButton;
        nativeAds = AppCore.getInstance().getNativeAds();
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView and fills the headline and
     * call-to-action. It then shows either the star rating or the advertiser line.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }

        // A rating wins over the advertiser: with a rating, the stars show and the advertiser is
        // gone. Without a rating, the advertiser shows if present; if not, it becomes INVISIBLE
        // and keeps its space.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // Called after all asset views are registered and filled, binding the ad object to this
        // view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_AD) {
            if (!nativeAds.isEmpty()) {
                // Ads cycle through the list by position, e.g. position 8 with 3 ads uses 8 % 3 =
                // ad 2.
                UnifiedNativeAd nativeAd = nativeAds.get(position % nativeAds.size());
                UnifiedNativeAdView adView = ((AdViewHolder) holder).adView;
                populateAdView(nativeAd, adView);
            }
        }

        // Ad rows continue here too: AdViewHolder inherits the video fields, so every position is
        // also read from videos.
        VideoModel video = videos.get(position);
        // Show the file name without its extension when the file exists
        if (new File(video.getFilePath()).exists()) {
            String nameFile = new File(video.getFilePath()).getName();
            // Cuts only the last extension. 'clip.final.mp4' splits into 3 parts, and
            // lastIndexOf('.mp4') = 10 gives 'clip.final'. 'clip', or 'clip.' (split drops the
            // trailing empty part), gives 1 part, so the display name is used.
            String[] parts = nameFile.split("\\.");
            if (parts.length >= 2) {
                holder.nameText.setText(nameFile.substring(0, nameFile.lastIndexOf("." + parts[parts.length - 1])));
            } else {
                holder.nameText.setText(video.getDisplayName());
            }
        } else {
            holder.nameText.setText(video.getDisplayName());
        }

        // Long.parseLong requires getDuration to hold a decimal number; otherwise the bind throws.
        holder.timeText.setText(MediaUtils.formatSize(video.getLength()) + "     " + MediaUtils.formatDuration(Long.parseLong(video.getDuration())));
        // Loaded through the adapter's Context with no cache signature, so Glide keys the
        // thumbnail on the file URI alone.
        com.bumptech.glide.Glide.with(context).load(Uri.fromFile(new File(video.getFilePath()))).into(holder.thumbImage);

        if (showMoreButton) {
            holder.moreImage.setVisibility(View.VISIBLE);
        } else {
            holder.moreImage.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_ads, parent, false);
            return new AdViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    public void setVideos(List<VideoModel> newVideos) {
        videos = new ArrayList<>();
        this.videos = newVideos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts only videos, so ad rows take positions inside this count rather than adding rows;
        // e.g. 10 videos give 10 rows, with ads at 1 and 8.
        return videos.size();
    }

    // Every seventh row, starting at position 1, holds a native ad
    @Override
    public int getItemViewType(int position) {
        if (position % 7 == 1) return VIEW_TYPE_AD;
        else return VIEW_TYPE_VIDEO;
    }

    /**
     * Receives the adapter position for taps, long presses and more-icon taps on either row type.
     */
    public interface VideoItemListener {
        void onVideoClick(int position);

        boolean onVideoLongClick(int position);

        void onMoreClick(int position);
    }

    /**
     * Extends VideoViewHolder, so its constructor also looks up the video view IDs and attaches
     * the click handlers on the ad layout before it finds ad_view.
     */
    class AdViewHolder extends VideoViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private ImageView thumbImage;
        private ImageView moreImage;
        private CheckBox checkBox;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            thumbImage = (ImageView) itemView.findViewById(R.id.iv_thumb);
            moreImage = (ImageView) itemView.findViewById(R.id.iv_more);
            // Clicks report the adapter position at click time to the listener, not the position
            // from bind time.
            itemView.setOnClickListener(view -> {
                onItemClick(view);
            });
            itemView.setOnLongClickListener(view -> onItemLongClick(view));
            moreImage.setOnClickListener(view -> onMoreClick(view));
        }

        private void onItemClick(View view) {
            listener.onVideoClick(getAdapterPosition());
        }

        private boolean onItemLongClick(View view) {
            return listener.onVideoLongClick(getAdapterPosition());
        }

        private void onMoreClick(View view) {
            listener.onMoreClick(getAdapterPosition());
        }
    }
}
