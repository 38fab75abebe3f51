/*
 * Shows an animated GIF file full screen under a toolbar. setupViews reads the GifModel stored in
 * the arguments under "action_show_gif", sets the shared activity window to full screen and loads
 * the GIF from the model's path. onDestroy clears that window flag, because it belongs to the
 * activity and would otherwise stay set after this fragment leaves.
 */
package app.audio.list;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dallavan.videoeditorv2.model.GifModel;
import com.editor.video.videomaker.std.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPlayFragment extends BaseFragment {

    private GifModel gifModel;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_gif;
    }

    private void onBackClick(View view) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();

        getToolbar().getMenu().clear();
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(this::onBackClick);
        // gifModel is assigned only in setupViews, so this line needs setupViews to have run first
        // or it dereferences null.
        getToolbar().setTitle(gifModel.getName());
    }

    @Override
    public void setupViews() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        gifModel = getArguments().getParcelable("action_show_gif");

        GifImageView imageView = findView(R.id.iv_gif);
        // If the file cannot be read, the IOException is printed and the view stays empty while
        // the fragment remains open.
        try {
            imageView.setImageDrawable(new GifDrawable(gifModel.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static GifPlayFragment newInstance(Bundle bundle) {

        GifPlayFragment fragment = new GifPlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onDestroy();
    }
}
