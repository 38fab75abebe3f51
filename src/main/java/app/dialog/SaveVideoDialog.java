/*
 * Collects an output file name and a fast or slow conversion choice for saving a video, and hands
 * resolution picking to a separate listener. The constructor stores its arguments and builds the
 * view but does not show it, so the caller calls show. OK validates the trimmed name and reports
 * it through ActionListener. The speed choice is read back with isFastSelected, and the resolution
 * text view is exposed through getResolutionView for the caller to update.
 */
package app.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.editor.video.videomaker.std.R;

import app.editor.ui.listener.ActionListener;

public class SaveVideoDialog extends BaseDialog {
    private VideoModel video;
    private View resolutionRow;
    private TextView resolutionText;
    private int resolutionIndex = 1;

    /**
     * Notified when the resolution row is tapped; the dialog itself does not change the resolution
     * text.
     */
    public interface ResolutionListener {

        void onChooseResolution();
    }

    private ImageView fastRadio, slowRadio;
    /**
     * Starts false and changes only through selectFast and selectSlow. createDialog sets neither
     * radio image, so their initial look comes from the layout.
     */
    private boolean fastSelected;
    private ActionListener callback;
    private EditText fileNameInput;
    private TextView fastLabel;
    private Context context;
    private ResolutionListener listener;

    public SaveVideoDialog(Context context, ActionListener callback, VideoModel video, ResolutionListener listener) {
        super(context);
        this.callback = callback;
        this.video = video;
        this.context = context;
        this.listener = listener;
        // Runs after the fields are set, because createDialog reads context and video.
        createDialog();
    }

    private void submit() {
        // Dismisses before validating, so error callbacks arrive with the dialog already closed.
        dismiss();
        String name = fileNameInput.getText().toString().trim();
        if (name.isEmpty()) {
            callback.onEmptyName();
            return;
        }
        if (MediaUtils.isInvalidFileName(name)) {
            callback.onInvalidName();
            return;
        }
        callback.onNameEntered(fileNameInput.getText().toString().trim(), fileNameInput.getText().toString().trim());
    }

    private void cancel() {
        callback.onCancel();
    }

    private void onSelectSlow(View view) {
        selectSlow();
    }

    private void onSelectFast(View view) {
        selectFast();
    }

    private void onSubmit(View view) {
        submit();
    }

    private void onCancel(View view) {
        cancel();
    }

    private void onPickResolution(View view) {
        listener.onChooseResolution();
    }

    /**
     * The two radios are kept mutually exclusive by hand: each selection checks one image and
     * unchecks the other.
     */
    private void selectSlow() {
        fastSelected = false;
        slowRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        fastRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
    }

    private void selectFast() {
        fastSelected = true;
        fastRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        slowRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
    }

    private void setResolutionText(String text) {
        resolutionText.setText(text);
    }

    @Override
    public void createDialog() {
        super.createDialog();
        fastRadio = getContentView().findViewById(R.id.iv_fast);
        slowRadio = getContentView().findViewById(R.id.iv_slow);
        fastLabel = getContentView().findViewById(R.id.tv_fast);
        resolutionText = getContentView().findViewById(R.id.tv_preview_resolution);
        // Builds the label as the fast text followed by the recommend text in parentheses.
        fastLabel.setText(context.getString(R.string.fast) + "(" + context.getString(R.string.recommend) + ")");
        fileNameInput = getContentView().findViewById(R.id.edt_file_name);
        fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Logging dereferences video, so a null video fails here.
        Logger.log("xxx " + video.getThumbnailPath());

        getContentView().findViewById(R.id.view_fast_convert).setOnClickListener(this::onSelectFast);
        getContentView().findViewById(R.id.view_slow_convert).setOnClickListener(this::onSelectSlow);
        getContentView().findViewById(R.id.tv_ok).setOnClickListener(this::onSubmit);
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(this::onCancel);
        getContentView().findViewById(R.id.view_choose_resolution).setOnClickListener(this::onPickResolution);
    }

    /**
     * Returns the resolution TextView, so the caller can show the chosen resolution after
     * onChooseResolution.
     */
    public View getResolutionView() {
        return resolutionText;
    }

    public boolean isFastSelected() {
        return fastSelected;
    }

    private void doNothing() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save;
    }
}
