/*
 * Prompts for a new file name, prefilled with the current one, and reports the trimmed result to
 * an ActionListener. createDialog inflates the shared save-file layout, labels the button, selects
 * the whole prefilled name, binds OK and Cancel, and shows the dialog.
 */
package app.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.editor.video.videomaker.std.R;

import app.editor.ui.listener.ActionListener;

public class RenameFileDialog extends BaseDialog {
    private Context context4;
    private AlertDialog.Builder builder4;
    private AlertDialog dialog4;

    private ActionListener callback;

    private String initialName = null, buttonText = null;

    private int extraInt;
    private EditText input;
    private TextView saveButton;

    public RenameFileDialog(Context context, ActionListener callback, String initialName, String buttonText) {
        super(context);
        this.context4 = context;
        this.callback = callback;
        this.initialName = initialName;
        this.buttonText = buttonText;
    }

    /**
     * Closes the dialog before validating, so an empty or invalid name is reported with the dialog
     * already closed.
     */
    private void submit() {
        dismiss();
        String name = input.getText().toString().trim();
        if (name.isEmpty()) {
            callback.onEmptyName();
            return;
        }
        if (MediaUtils.isInvalidFileName(name)) {
            callback.onInvalidName();
            return;
        }
        // Both arguments get the same trimmed name; unlike CreateFolderDialog, there is no
        // separate path to report.
        callback.onNameEntered(input.getText().toString().trim(), input.getText().toString().trim());
    }

    private void cancel() {
        callback.onCancel();
    }

    @Override
    public void createDialog() {
        super.createDialog();

        saveButton =  getContentView().findViewById(R.id.save);
        saveButton.setText(buttonText);
        input =  getContentView().findViewById(R.id.edt_name_file);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(initialName);
        // The cursor placed at the end is overridden by selectAll on the next line, which
        // highlights the full name so that typing replaces it.
        input.setSelection(input.getText().length());
        input.selectAll();
        getContentView().findViewById(R.id.btn_local_ok).setOnClickListener(this::onOkClick);
        getContentView().findViewById(R.id.btn_local_cancel).setOnClickListener(this::onCancelClick);


        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Shows itself, so callers only call createDialog.
        show();
    }


    private void onOkClick(View v) {
        submit();
    }

    private void onCancelClick(View v) {
        cancel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save_file;
    }

}
