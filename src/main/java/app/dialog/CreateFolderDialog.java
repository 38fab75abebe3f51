/*
 * Asks for a new folder name under a given parent path and reports the full path to an
 * ActionListener. createDialog builds the view, prefills the name, keeps a live preview of the
 * parent path plus the typed text, binds OK and Cancel, then shows itself. submit validates the
 * trimmed name and either reports an error callback, or passes on the name and joined path before
 * dismissing.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.editor.video.videomaker.std.R;

import app.editor.ui.listener.ActionListener;

public class CreateFolderDialog extends BaseDialog {
    private AlertDialog.Builder builder2;
    private AlertDialog dialog2;
    private Context context;
    private ActionListener callback;

    private String initialName = null, hint = null, folderPath;

    private int extraInt;
    private EditText input;
    private TextView saveButton, preview;

    /**
     * createDialog reads context and folderPath, and submit uses callback, which only the
     * five-argument constructor sets.
     */
    public CreateFolderDialog(Context context) {
        super(context);
    }

    /**
     * An empty or invalid name is reported through the callback and the dialog stays open, so the
     * user can correct it.
     */
    private void submit() {
        String name = input.getText().toString().trim();
        if (name.isEmpty()) {
            callback.onEmptyName();
            return;
        }
        if (MediaUtils.isInvalidFileName(name)) {
            callback.onInvalidName();
            return;
        }
        // Reports the name appended to the stored path, e.g. "/a/" plus "b" gives "/a/b", so
        // folderPath is expected to end with a separator.
        callback.onNameEntered(name, folderPath + name);
        dismiss();
    }

    /**
     * Only notifies the callback; the dialog stays open unless the listener dismisses it.
     */
    private void cancel() {
        callback.onCancel();
    }


    private void onOkClick(View v) {
        submit();
    }

    private void onCancelClick(View v) {
        cancel();
    }


    @Override
    public void createDialog() {
        // Must come first, because it inflates the content view that every lookup below reads.
        super.createDialog();

        preview = getContentView().findViewById(R.id.tv_preview);
        // The preview joins folderPath and initialName directly, matching the path that submit
        // will report.
        preview.setText(context.getString(R.string.foler_will_be_create) + ": " + folderPath + initialName);
        saveButton =  getContentView().findViewById(R.id.save);
        saveButton.setText(context.getString(R.string.create_new_folder));

        input =  getContentView().findViewById(R.id.edt_name_file);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(initialName);
        input.setSelection(input.getText().length());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the preview on each edit from the untrimmed text, while submit trims
                // first. Leading or trailing spaces therefore show here but not in the reported
                // path.
                preview.setText(context.getString(R.string.foler_will_be_create) + ": " + folderPath + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getContentView().findViewById(R.id.btn_local_ok).setOnClickListener(this::onOkClick);
        getContentView().findViewById(R.id.btn_local_cancel).setOnClickListener(this::onCancelClick);


        // Asks for the soft keyboard to open with the dialog; the window check skips this when no
        // window is attached.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Showing is part of createDialog, so callers do not call show separately.
        show();
    }

    public CreateFolderDialog(Context context, ActionListener callback, String initialName, String hint, String folderPath) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.initialName = initialName;
        this.hint = hint;
        this.folderPath = folderPath;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save_create_folder;
    }
}
