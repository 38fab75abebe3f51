/*
 * Wraps an AlertDialog whose content view is inflated from the layout id a subclass supplies.
 * createDialog must run before show, dismiss or getDialog is used, because those read the dialog
 * it builds. Subclasses override createDialog, call super first, then look up their views through
 * getContentView.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Base for dialogs whose content is inflated from a layout resource.
 */
public abstract class BaseDialog {

    private AlertDialog dialog;
    private Context context;
    private AlertDialog.Builder builder;
    private View contentView;

    public BaseDialog(Context context) {
        this.context = context;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public View getContentView() {
        return contentView;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void createDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(getLayoutId(), null);
        builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }


    public abstract int getLayoutId();
}
