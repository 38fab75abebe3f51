/*
 * Shows a detail dialog as soon as it is constructed. setOnYesClickListener can be called
 * afterwards, because the content view already exists by then.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.editor.video.videomaker.std.R;

public class DetailDialog extends BaseDialog {

    public DetailDialog(Context context) {
        super(context);
        createDialog();
        show();
    }

    public void setOnYesClickListener(View.OnClickListener yesClickListener) {
        getContentView().findViewById(R.id.btn_yes_detail).setOnClickListener(yesClickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_detail;
    }
}
