/*
 * Reads the ordered video list and their total length from the arguments and shows the names. The
 * save item opens RenameFileDialog with a timestamped default name, and the dialog answers through
 * the ActionListener callbacks. A valid name reaches saveFile, which builds one ffmpeg command
 * over every input and starts ConvertService. fileNameDialog is set in showNameDialog and used by
 * onCancel, so the dialog must be shown before it can be cancelled.
 */
package app.audio.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.service.ConvertService;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.dallavan.videoeditorv2.utils.MessageBox.Toaster;
import com.editor.video.videomaker.std.R;

import app.dialog.RenameFileDialog;
import app.editor.ui.listener.ActionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Joins the videos chosen in VideoChooserFragment ("list_video", in that order) into one MP4
 * through ConvertService; "duration_video_merger" is their total length in ms.
 */
public class VideoMergerFragment extends BaseFragment implements ActionListener {
    /**
     * Filled in setupViews; saveFile reads videos.get(0), so the list must hold at least one
     * video.
     */
    private List<VideoModel> videos;
    private long duration;
    private RenameFileDialog fileNameDialog;
    /**
     * Builds the default name: "VM_" then the current time as yyyyMMdd_HHmmss. Locale.US keeps the
     * digits ASCII in a file name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    public static VideoMergerFragment newInstance(Bundle bundle) {
        VideoMergerFragment fragment = new VideoMergerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_merger;
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getToolbar().getMenu().clear();
        getToolbar().setTitle(getString(R.string.video_merger));
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        getToolbar().inflateMenu(R.menu.menu_save);
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> showNameDialog());
    }

    @Override
    public void setupViews() {
        videos = getArguments().getParcelableArrayList("list_video");
        duration = getArguments().getLong("duration_video_merger");
        // The chosen videos, one name a line, in the order they are joined.
        StringBuilder names = new StringBuilder();
        for (VideoModel video : videos) {
            names.append(video.getDisplayName()).append("\n");
        }
        ((TextView) findView(R.id.tv_list_video)).setText(names.toString().trim());
    }

    private boolean showNameDialog() {
        fileNameDialog = new RenameFileDialog(getContext(), this, "VM_" + dateFormat.format(System.currentTimeMillis()), getString(R.string.save));
        fileNameDialog.createDialog();
        // Returning true tells the toolbar the click was handled.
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
        // fileNameDialog is only null if cancel comes before showNameDialog has run.
        fileNameDialog.dismiss();
    }

    /**
     * Saves where TrimVideoFragment does. The concat filter needs frames of one size and rate, so
     * each video is first fitted into 1280x720 (kept aspect, padded) at 30 fps; every video must
     * have a sound stream.
     */
    private void saveFile(String name) {
        String outputPath = SettingsManager.getInstance().get("local_save_file", String.class, "");
        String tempOutputPath = null;
        // Under scoped storage the saved folder setting is ignored. The app's output folder names
        // the final file, and ffmpeg writes to a temp path instead.
        if (TextUtils.isEmpty(outputPath) || StorageUtils.isScopedStorage()) {
            outputPath = StorageUtils.getVideoOutputDirectory(requireContext());
        }
        if (!new File(outputPath).exists()) {
            new File(outputPath).mkdirs();
        }
        // The output is always .mp4, whatever the sources' containers.
        outputPath = new File(outputPath, name + ".mp4").getPath();
        if (StorageUtils.isScopedStorage()) {
            tempOutputPath = StorageUtils.getTempOutputDirectory(requireContext()) + File.separator + name + ".mp4";
        }
        // The clash check is on the final path, not the temp one.
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // e.g. two videos: -i a -i b -filter_complex
        // "[0:v]scale..[v0];[1:v]scale..[v1];[v0][0:a][v1][1:a]concat=n=2:v=1:a=1[v][a]"
        List<String> command = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        StringBuilder inputs = new StringBuilder();
        // Input i's -i comes at position i, so the labels [i:v] and [i:a] refer to that same file.
        for (int i = 0; i < videos.size(); i++) {
            command.add("-i");
            command.add(videos.get(i).getPath());
            // A pad offset of -1 centres the frame. For example, a 720x1280 portrait video is
            // scaled to about 405x720 and padded left and right to 1280x720. setsar=1 gives every
            // input the same square pixels, which concat also checks.
            filter.append("[").append(i).append(":v]scale=1280:720:force_original_aspect_ratio=decrease,pad=1280:720:-1:-1,setsar=1,fps=30[v").append(i).append("];");
            inputs.append("[v").append(i).append("][").append(i).append(":a]");
        }
        // n must equal the number of inputs. v=1:a=1 yields one video and one audio output,
        // labelled [v] and [a].
        filter.append(inputs).append("concat=n=").append(videos.size()).append(":v=1:a=1[v][a]");
        command.add("-filter_complex");
        command.add(filter.toString());
        // The two maps send the filter outputs to the file in place of the raw input streams.
        command.add("-map");
        command.add("[v]");
        command.add("-map");
        command.add("[a]");
        command.add(StorageUtils.isScopedStorage() ? tempOutputPath : outputPath);

        Intent intent = new Intent(getContext(), ConvertService.class);
        intent.setAction("action_convert");
        intent.putExtra("extra_command_execute", command.toArray(new String[0]));
        // The first video stands as the source path.
        intent.putExtra("extra_video_path", videos.get(0).getPath());
        intent.putExtra("extra_video_title", name);
        intent.putExtra("extra_new_video_path", outputPath);
        intent.putExtra("extra_duration", duration);
        intent.putExtra("extra_type_convert", ConvertService.TYPE_VIDEO);
        // In whole seconds, as ConvertService reads it for TYPE_VIDEO.
        intent.putExtra("extra_duration_destination_file", (int) (duration / 1000));
        if (StorageUtils.isScopedStorage()) {
            intent.putExtra("extra_temp_output_path", tempOutputPath);
        }
        requireContext().startService(intent);
    }
}
