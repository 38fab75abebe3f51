/*
 * Hosts the video, audio and GIF lists as pager tabs, with a toolbar search field and a banner ad.
 * setupTabs wires the pager and gives each child that is already added a callback that clears
 * search focus. Each search keystroke is passed to every added child's filter method. Tab changes
 * and sort choices reach the children as broadcasts, which GifListFragment's receiver handles. The
 * navigation button clears the back stack and adds the home screen.
 */
package app.audio.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.editor.video.videomaker.std.R;
import com.google.android.material.tabs.TabLayout;

import app.media.adapter.StudioPagerAdapter;

public class MediaTabFragment extends BaseFragment {
    /**
     * Pager positions, also passed to getTabAt for the labels.
     */
    public static final int TAB_VIDEO = 0;
    public static final int TAB_AUDIO = 1;
    public static final int TAB_GIF = 2;
    public static final int TAB_OTHER = 3;
    private int savedTab = 0;
    /**
     * Starting page, read from the "open_fragment" argument with the video tab as default.
     */
    private int currentTab = 0;

    private ViewPager viewPager;
    private SearchView searchView;
    private MenuItem[] menuItems;
    private StudioPagerAdapter pagerAdapter;
    private StudioVideoFragment videoFragment;
    private GifListFragment gifFragment;
    private AudioListFragment audioFragment;

    private void setupTabs(){

        // Both factories set arguments, so getArguments is non-null here.
        currentTab = getArguments().getInt("open_fragment", TAB_VIDEO);

        // Kept when the view is made again (back from a player), so the pager shows the pages the
        // child fragment manager still holds instead of new ones beside them.
        if (pagerAdapter == null) {
            pagerAdapter = new StudioPagerAdapter(getChildFragmentManager());
        }
        viewPager = (ViewPager) findView(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        // With three pages and a limit of 2, every page is within two of every other, so all three
        // stay alive and the search loop can reach each one.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(TAB_VIDEO).setText(getString(R.string.video_editor));
        tabLayout.getTabAt(TAB_AUDIO).setText(getString(R.string.mp3_convert));
        tabLayout.getTabAt(TAB_GIF).setText("GIF");

        PagerAdapter adapter = viewPager.getAdapter();

        // Looks up each page's fragment and skips those not yet added. Every page must be one of
        // the three list types, because anything else is cast to GifListFragment.
        for (int i = 0; i < adapter.getCount(); i++){
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (!fragment.isAdded()){
                continue;
            }
            if (fragment instanceof StudioVideoFragment){
                videoFragment = (StudioVideoFragment) fragment;
                videoFragment.setListener(()-> clearVideoSearch());
            } else if (fragment instanceof AudioListFragment){
                audioFragment = (AudioListFragment) fragment;
                audioFragment.setTabListener(()-> clearAudioSearch());
            } else {
                gifFragment = (GifListFragment)fragment;
                gifFragment.setItemClickListener(()-> clearGifSearch());
            }

        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Leaving or entering a tab ends any open selection mode in the list pages.
                getContext().sendBroadcast(new Intent("clear_action_mode"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Used as the video child's click callback; the audio and GIF variants below do the same for
     * their tabs.
     */
    private void clearVideoSearch() {
        if(searchView != null){
            searchView.clearFocus();
        }
    }

    private void clearAudioSearch(){
        if(searchView != null){
            searchView.clearFocus();
        }
    }

    private void clearGifSearch(){
        if(searchView != null){
            searchView.clearFocus();
        }
    }

    private void onNavigationClick(View view) {
        MediaUtils.hideKeyboard(getActivity());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays fixed during the loop and one pop is
        // queued per entry before home is added.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++){
            fragmentManager.popBackStack();
        }
        addFragmentSafely(HomeFragment.newInstance());
    }

    /**
     * Implemented by lambdas passed to each child list, which call it when an item click is
     * accepted.
     */
    public interface MediaTabListener{
        void onItemClicked();
    }

    public static MediaTabFragment newInstance() {

        Bundle args = new Bundle();
        MediaTabFragment fragment = new MediaTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MediaTabFragment newInstance(Bundle bundle) {

        MediaTabFragment fragment = new MediaTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean onSortOrderSelected(int sortOrder, @NonNull MenuItem menuItem) {
        // Saves the choice so GifListFragment reads it on its next setup, and broadcasts it so
        // already-open lists reload now.
        menuItem.setChecked(true);
        SettingsManager.getInstance().put("current_sort_order", sortOrder);
        getContext().sendBroadcast(new Intent("update_choose_sort_order").putExtra("current_sort_order", sortOrder));
        return true;
    }

    private void setupSearch() {
        // The search item must already be inflated; initToolbar inflates the menu just before
        // calling this method.
        searchView = (SearchView) (getToolbar().getMenu().findItem(R.id.item_search).getActionView());
        // Removes the default width cap so the field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                PagerAdapter adapter = viewPager.getAdapter();

                // Every added page is filtered on each change, so switching tabs shows lists
                // already matching the query.
                for (int i = 0; i < adapter.getCount(); i++){
                    Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (!fragment.isAdded()){
                        continue;
                    }
                    if (fragment instanceof StudioVideoFragment){
                        videoFragment = (StudioVideoFragment) fragment;
                        videoFragment.filterVideos(newText);
                    } else if (fragment instanceof AudioListFragment){
                        audioFragment = (AudioListFragment) fragment;
                        audioFragment.filterMusic(newText);
                    } else {
                        gifFragment = (GifListFragment) fragment;
                        gifFragment.filterGifs(newText);
                    }
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on each change, so submit only consumes the event.
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio;
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        // Clearing first prevents duplicate menu items if the toolbar is set up again.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search);
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(this::onNavigationClick);
        setupSearch();
    }

    @Override
    public void setupViews() {
        FrameLayout flBannerAd = (FrameLayout) findView(R.id.fl_ad_banner);
        // The banner's ad unit id comes from the string resources.
        AdBannerLoader.create(getActivity(), flBannerAd).setAdUnitId(getString(R.string.admod_banner_id)).load();
        setupTabs();
    }

    /**
     * Called by GifListFragment when its list scrolls.
     */
    public void clearSearchFocus() {
        if(searchView != null){
            searchView.clearFocus();
        }
    }
}
