package com.prinodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prinodex.djsongshindi.R;

/**
 * The first screen: tabs Home, Recently played and My playlists in a ViewPager.
 */
public class DashboardFragment extends Fragment {
    /**
     * Static and set on every view creation, so it always refers to the newest dashboard's pager.
     */
    public static ViewPager tabSelector;
    /**
     * Shared counter: each dashboard takes the next block of three page ids.
     */
    private static long nextPageId = 0;

    // the pages' ids (their tags) are this dashboard's own, so a new dashboard never takes the pages
    // of the one it replaces while those are being removed
    private long firstPageId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            firstPageId = savedInstanceState.getLong("firstPageId");
            // A restored dashboard keeps its ids, and the counter moves past them. For example, a
            // restored 6 makes the next id at least 9.
            nextPageId = Math.max(nextPageId, firstPageId + 3);
        } else {
            // For example, the first dashboard takes ids 0 to 2 and the next one takes 3 to 5.
            firstPageId = nextPageId;
            nextPageId += 3;
        }
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        tabSelector = (ViewPager) view.findViewById(R.id.vp_dashboard);
        // the pages live in the activity's fragment manager: HomeFragment runs its transactions there
        tabSelector.setAdapter(new TabAdapter(getParentFragmentManager()));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_dashboard);
        tabLayout.setupWithViewPager(tabSelector);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("firstPageId", firstPageId);
    }

    // the pages go with the pager: they live in the activity's fragment manager, which keeps them otherwise
    @Override
    public void onDestroyView() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // A commit after the state is saved throws, so the pages are then left in place.
        if (!fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Removes exactly this dashboard's three pages, never another dashboard's.
            for (long id = firstPageId; id < firstPageId + 3; id++) {
                Fragment page = page(id);
                if (page != null) {
                    transaction.remove(page);
                }
            }
            transaction.commit();
        }
        super.onDestroyView();
    }

    // the pages sit in the activity's fragment manager: hiding the dashboard leaves their menus, so
    // the current page's menu follows the dashboard
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The current item maps to an id: item 1 is firstPageId + 1.
        Fragment page = page(firstPageId + tabSelector.getCurrentItem());
        if (page != null) {
            page.setMenuVisibility(!hidden);
        }
    }

    // the page of the id, found by the tag that the pager's adapter gives it
    private Fragment page(long id) {
        // FragmentPagerAdapter tags each page as "android:switcher:", the pager's view id, ":" and
        // the item id.
        return getParentFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_dashboard + ":" + id);
    }

    private class TabAdapter extends FragmentPagerAdapter {

        // the user-visible hint behaviour: MyPlaylistFragment2 reloads when its page becomes visible
        @SuppressWarnings("deprecation")
        TabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new HomeFragment();
            } else if (position == 1) {
                return new RecentSongsFragment();
            }
            return MyPlaylistFragment2.newInstance(2);
        }

        @Override
        public long getItemId(int position) {
            // Ids unique to this dashboard, and so are the tags built from them.
            return firstPageId + position;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.home);
            } else if (position == 1) {
                return getString(R.string.recent_played);
            }
            return getString(R.string.myplaylist);
        }
    }
}
