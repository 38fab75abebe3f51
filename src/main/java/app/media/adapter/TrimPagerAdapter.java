package app.media.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Gives TrimVideoFragment's tab strip its three tabs: trim, GIF, music, in that order. The pager
 * stays hidden, so the pages are empty fragments; TrimVideoFragment sets the tab icons.
 */
public class TrimPagerAdapter extends FragmentPagerAdapter {

    public TrimPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        return 3;
    }
}
