/*
 * Searchable list of videos passed in the arguments. Submitting a query replaces the adapter
 * contents with the filtered list. Tapping a row broadcasts that video's path as
 * "update_choose_video" and closes the screen.
 */
package app.audio.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.editor.video.videomaker.std.R;

import app.media.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchFragment extends BaseFragment implements VideoAdapter.VideoItemListener {
    /**
     * Holds the last search result; it stays empty until a query is submitted.
     */
    private List<VideoModel> filteredVideos = new ArrayList<>();
    private List<VideoModel> allVideos = new ArrayList<>();
    private VideoAdapter adapter;

    private RecyclerView recyclerView;
    private SearchView searchView;

    /**
     * Filtering runs only on submit; onQueryTextChange consumes typing without filtering.
     */
    private void filterVideos(String key) {
        filteredVideos = MediaUtils.filter(allVideos, key);
        adapter.setVideos(filteredVideos);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onMoreClick(int position) {

    }

    private void onBackClicked(View v) {
        getFragmentManager().popBackStack();
    }

    public static VideoSearchFragment newInstance(Bundle args) {
        VideoSearchFragment fragment = new VideoSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(view -> onBackClicked(view));
    }

    private void setupSearch(Toolbar toolbar) {
        // The field is expanded at once and allowed full width, so it fills the toolbar when the
        // screen opens.
        searchView = (SearchView) (toolbar.getMenu().findItem(R.id.item_search).getActionView());
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterVideos(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
    }

    @Override
    public void setupViews() {
        allVideos.clear();
        // Expects a parcelable list under "list_video"; the adapter starts with the full list.
        allVideos.addAll(getArguments().getParcelableArrayList("list_video"));
        adapter = new VideoAdapter(allVideos, this, getContext(), false);
        recyclerView = findView(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setTitle(R.string.select_file);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_search);
        setupSearch(toolbar);
    }

    @Override
    public void onVideoClick(int position) {
        // NO_POSITION comes from a row whose position is no longer known, so such taps are
        // dropped.
        if (position == RecyclerView.NO_POSITION) return;
        // An empty filtered list means no search has run yet, so the position indexes allVideos.
        // Example: before searching, row 2 sends allVideos.get(2); after a search matching three
        // videos, row 2 is the third match.
        VideoModel model = filteredVideos.size() == 0 ? allVideos.get(position) : filteredVideos.get(position);
        if (searchView != null)
            searchView.clearFocus();
        // Sends only the path string, not the model, under the "model" extra.
        getContext().sendBroadcast(new Intent("update_choose_video").putExtra("model", model.getPath()));
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onVideoLongClick(int position) {
        return false;
    }

    @Override
    public void onDestroy() {
        if (searchView != null)
            searchView.clearFocus();
        super.onDestroy();
    }
}
