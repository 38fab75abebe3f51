package app.media.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.audio.list.AudioListFragment;
import app.audio.list.GifListFragment;
import app.audio.list.MediaTabFragment;
import app.audio.list.StudioVideoFragment;

/**
 * The three pages of My Studio, in the order of MediaTabFragment's TAB_ values: video, audio, GIF.
 * MediaTabFragment sets the tab titles itself. The state adapter keeps each page once it is
 * instantiated, so MediaTabFragment's loops over instantiateItem get the same fragments back.
 */
public class StudioPagerAdapter extends FragmentStatePagerAdapter {

    public StudioPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case MediaTabFragment.TAB_VIDEO:
                return StudioVideoFragment.newInstance();
            case MediaTabFragment.TAB_AUDIO:
                return AudioListFragment.newInstance();
            default:
                return GifListFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
