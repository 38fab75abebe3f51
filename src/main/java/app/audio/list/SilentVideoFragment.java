package app.audio.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.service.ConvertService;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.dallavan.videoeditorv2.utils.MessageBox.Toaster;
import com.editor.video.videomaker.std.R;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import app.dialog.RenameFileDialog;
import app.editor.ui.listener.ActionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The speed screen: plays the chosen video, lets the user pick a speed and, after the name dialog,
 * hands ConvertService an ffmpeg command that changes the video's speed, and the sound's tempo to
 * match unless the video is silent ("extra_is_silent_video").
 */
public class SilentVideoFragment extends BaseFragment implements ActionListener {
    /**
     * Offered speeds; one atempo pass takes them all. 2.0 halves the length.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.25f, 1.5f, 2f};
    private VideoModel videoModel;
    private boolean silentVideo;
    private BetterVideoPlayer videoPlayer;
    private float speed = 2f;
    private RenameFileDialog fileNameDialog;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    public static SilentVideoFragment newInstance(Bundle bundle) {
        SilentVideoFragment fragment = new SilentVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_silent_video;
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getToolbar().getMenu().clear();
        getToolbar().setTitle(getString(R.string.speed));
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        getToolbar().inflateMenu(R.menu.menu_save);
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> showNameDialog());
    }

    @Override
    public void setupViews() {
        videoModel = getArguments().getParcelable("video_model");
        silentVideo = getArguments().getBoolean("extra_is_silent_video");

        // Plays on opening; a tap on the video pauses or resumes it.
        videoPlayer = findView(R.id.bvp);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setSource(Uri.fromFile(new File(videoModel.getPath())));
        videoPlayer.setOnClickListener(v -> videoPlayer.togglePlayPause());

        // One button per speed, labelled like "1.5x"; the last one (2x) starts checked.
        RadioGroup speedGroup = findView(R.id.rg_speed);
        for (float value : SPEEDS) {
            RadioButton button = new RadioButton(getContext());
            button.setText(value + "x");
            button.setOnClickListener(v -> speed = value);
            speedGroup.addView(button);
        }
        speedGroup.check(speedGroup.getChildAt(SPEEDS.length - 1).getId());
    }

    private boolean showNameDialog() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
        fileNameDialog = new RenameFileDialog(getContext(), this, "VS_" + dateFormat.format(System.currentTimeMillis()), getString(R.string.save));
        fileNameDialog.createDialog();
        return true;
    }

    @Override
    public void onNameEntered(String name, String path) {
        saveFile(name);
    }

    @Override
    public void onEmptyName() {
        Toaster.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toaster.DEFAULT_DURATION, 3).show();
    }

    @Override
    public void onInvalidName() {
        Toaster.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toaster.DEFAULT_DURATION, 3).show();
    }

    @Override
    public void onCancel() {
        fileNameDialog.dismiss();
    }

    /**
     * Saves where TrimVideoFragment does, in the Speed subfolder when it is the app's own folder,
     * keeping the source's extension. pts is the factor on the timestamps (0.5 at 2x), tempo the
     * factor on the sound's speed; ConvertService scales the length by pts for its progress.
     */
    private void saveFile(String name) {
        String outputPath = SettingsManager.getInstance().get("local_save_file", String.class, "");
        String tempOutputPath = null;
        if (TextUtils.isEmpty(outputPath) || StorageUtils.isScopedStorage()) {
            outputPath = StorageUtils.getVideoOutputDirectory(requireContext());
            // Where the app picks the folder, speed outputs go to its Speed folder, which the
            // video list leaves out; under scoped storage ConvertService places the file.
            if (!StorageUtils.isScopedStorage()) {
                outputPath += File.separator + "Speed";
            }
        }
        if (!new File(outputPath).exists()) {
            new File(outputPath).mkdirs();
        }
        String fileName = name + MediaUtils.getExtension(videoModel.getPath());
        outputPath = new File(outputPath, fileName).getPath();
        if (StorageUtils.isScopedStorage()) {
            tempOutputPath = StorageUtils.getTempOutputDirectory(requireContext()) + File.separator + fileName;
        }
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        float pts = 1f / speed;
        String target = StorageUtils.isScopedStorage() ? tempOutputPath : outputPath;
        String[] command;
        if (silentVideo) {
            command = new String[]{
                    "-i", videoModel.getPath(),
                    "-filter:v", "setpts=" + pts + "*PTS",
                    target
            };
        } else {
            command = new String[]{
                    "-i", videoModel.getPath(),
                    "-filter:v", "setpts=" + pts + "*PTS",
                    "-filter:a", "atempo=" + speed,
                    target
            };
        }

        Intent intent = new Intent(getContext(), ConvertService.class);
        intent.setAction("action_convert");
        intent.putExtra("extra_command_execute", command);
        intent.putExtra("extra_video_path", videoModel.getPath());
        intent.putExtra("extra_video_title", name);
        intent.putExtra("extra_new_video_path", outputPath);
        intent.putExtra("extra_duration", Long.parseLong(videoModel.getDuration()));
        intent.putExtra("extra_type_convert", ConvertService.TYPE_VIDEO_SPEED);
        intent.putExtra("extra_video_tempo", speed);
        intent.putExtra("extra_video_pts", pts);
        if (StorageUtils.isScopedStorage()) {
            intent.putExtra("extra_temp_output_path", tempOutputPath);
        }
        requireContext().startService(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }
}
