/*
 * Shows the trim-video layout, keeps the given bundle as its arguments and does no view setup.
 */
package app.audio.list;

import android.os.Bundle;

import com.editor.video.videomaker.std.R;

public class TrimVideoFragment2 extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trim_video;

    }

    @Override
    public void setupViews() {

    }
    public static TrimVideoFragment2 newInstance(Bundle bundle) {

        TrimVideoFragment2 fragment = new TrimVideoFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }
}
