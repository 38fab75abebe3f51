/*
 * Shows a bottom sheet of file actions for one model and passes each tap on to an OptionListener.
 * The constructor inflates the layout, titles it with the model's name, binds the six buttons and
 * builds the sheet. Because all of this happens at construction, show and dismiss work straight
 * away.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.editor.video.videomaker.std.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomOptionDialog {
    AbsModel model;
    Context context;
    OptionListener listener;
    BottomSheetDialog sheet;
    TextView title;
    boolean hideRingtone = false;


    VideoModel video;
    GifModel gif;
    MusicModel music;

    public BottomOptionDialog(Context context, AbsModel model, OptionListener listener, boolean hideRingtone) {
        this.listener = listener;
        this.model = model;
        this.context = context;
        this.hideRingtone = hideRingtone;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option_bottom, null);
        title = view.findViewById(R.id.btn_title);
        title.setText(model.getName());
        view.findViewById(R.id.btn_share).setOnClickListener(v -> listener.onShare());
        view.findViewById(R.id.btn_delete).setOnClickListener(v -> listener.onDelete());
        view.findViewById(R.id.btn_detail).setOnClickListener(v -> listener.onDetail());
        // The name is read at tap time, while the title above was set once at construction.
        view.findViewById(R.id.btn_rename).setOnClickListener(v -> listener.onRename(model.getName()));
        view.findViewById(R.id.btn_open_file).setOnClickListener(v -> listener.onOpenFile());
        view.findViewById(R.id.btn_set_ringtone).setOnClickListener(v -> listener.onSetRingtone());
        // The ringtone button keeps its click handler even when hidden; GONE also removes its
        // space from the sheet layout.
        if (hideRingtone) {
            view.findViewById(R.id.btn_set_ringtone).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btn_set_ringtone).setVisibility(View.VISIBLE);
        }
        sheet = new BottomSheetDialog(context);
        sheet.setContentView(view);
    }

    public void dismiss() {
        if (sheet != null) {
            sheet.dismiss();
        }
    }

    public void show() {
        if (sheet != null) {
            sheet.show();
        }
    }

    /**
     * Callbacks for the sheet's buttons. None of the handlers closes the sheet, so the implementer
     * calls dismiss if needed.
     */
    public interface OptionListener {
        void onRename(String name);

        void onDelete();

        void onShare();

        void onDetail();

        void onOpenFile();

        void onSetRingtone();
    }
}
