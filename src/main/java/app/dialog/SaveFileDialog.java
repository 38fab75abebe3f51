/*
 * Prompts for a file name and reports the trimmed name to an ActionListener; the field is
 * prefilled and the button label is set from title. It shares the save-file layout with
 * RenameFileDialog. Unlike that dialog, it leaves the cursor at the end of the prefilled text
 * rather than selecting it all.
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

public class SaveFileDialog extends BaseDialog {
    private Context context3;
    private AlertDialog.Builder builder3;
    private AlertDialog dialog3;

    private ActionListener callback;

    private String initialName = null, title = null;

    private int extraInt;
    private EditText input;
    private TextView saveButton;

    public SaveFileDialog(Context context, ActionListener callback, String initialName, String title) {
        super(context);
        this.context3 = context;
        this.callback = callback;
        this.initialName = initialName;
        this.title = title;
    }

    /**
     * The dialog closes first, so the empty-name and invalid-name callbacks run with it already
     * dismissed.
     */
    private void submit() {
        dismiss();
        String name = input.getText().toString().trim();
        if (name.isEmpty() || name.matches("")) {
            callback.onEmptyName();
            return;
        }
        if (MediaUtils.isInvalidFileName(name)) {
            callback.onInvalidName();
            return;
        }
        // Passes the same trimmed name as both arguments, e.g. input "  clip  " gives ("clip",
        // "clip").
        callback.onNameEntered(input.getText().toString().trim(), input.getText().toString().trim());
    }

    private void cancel() {
        callback.onCancel();
    }

    @Override
    public void createDialog() {
        super.createDialog();

        saveButton =  getContentView().findViewById(R.id.save);
        saveButton.setText(title);
        input =  getContentView().findViewById(R.id.edt_name_file);
        input.setText(initialName);
        input.setSelection(input.getText().length());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        getContentView().findViewById(R.id.btn_local_ok).setOnClickListener(this::onOkClick);
        getContentView().findViewById(R.id.btn_local_cancel).setOnClickListener(this::onCancelClick);


        // Requests that the keyboard open with the dialog; this is skipped when the dialog has no
        // window.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // createDialog also shows the dialog, so calling show again is not needed.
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
