/*
 * Shows a single title whose text depends on the integer argument "actrion": 0 gives the
 * trim-video label and any other value gives the convert-to-GIF label.
 */
package app.audio.list;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.editor.video.videomaker.std.R;

public class TrimTextFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.trim_text_fragment;
    }

    @Override
    public void setupViews() {
        TextView tvTitle = (TextView) findView(R.id.tv_trim);
        // getArguments() must be non-null; newInstance sets it, and a missing key reads as 0.
        int action = getArguments().getInt("actrion");

        if (action == 0) {
            tvTitle.setText(getString(R.string.trim_video));
        } else {
            tvTitle.setText(getString(R.string.convert_to_gif));
        }
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
    public static TrimTextFragment newInstance(Bundle args) {
        TrimTextFragment fragment = new TrimTextFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
