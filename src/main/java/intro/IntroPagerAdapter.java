/*
 * Supplies a ViewPager's pages from a list of page ids: position n shows a
 * PermissionSliderFragment built from the id at n and the total page count. The list is held by
 * reference, so any change to it needs notifyDataSetChanged on the adapter.
 */
package intro;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.settings.PermissionSliderFragment;

import java.util.List;

/**
 * Pages of the intro: one PermissionSliderFragment for each page id of the list (0 intro,
 * 1 location, 2 phone state, 3 overlay, 4 autostart, 5 Xiaomi, 6 last).
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final List<Integer> pages;

    public IntroPagerAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pages) {
        super(fragmentManager, behavior);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for positions it has not built yet. The page count
        // is passed so each fragment knows how many pages there are.
        return PermissionSliderFragment.newInstance(pages.get(position), pages.size());
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
