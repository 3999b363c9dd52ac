/*
 * Lists recently played songs and plays a tapped one through PlayerService, using the app-wide
 * queue held in AppConfig. onCreateView starts an AsyncTask that fills recentSongs off the main
 * thread, and only its onPostExecute creates the SongAdapter over that list. The adapter therefore
 * stays null until then, and the search listener, the visibility reload and the event handler all
 * check for it. A tap may first show an interstitial, then goes to AdAwareNavigator, whose
 * PlayCallback copies recentSongs into AppConfig.playQueue when needed, sets the position and
 * sends the play action. Sticky Album events received between onStart and onStop redraw the rows.
 */
package com.prinodex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.prinodex.adapter.SongAdapter;
import com.prinodex.callback.ItemClickCallback;
import com.prinodex.callback.PlayCallback;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.PlayerService;
import com.prinodex.djsongshindi.R;
import com.prinodex.model.Album;
import com.prinodex.model.Song;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.AppEventBus;
import com.prinodex.utils.MediaRepository;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends androidx.fragment.app.Fragment {
    /**
     * Filled on a background thread by the AsyncTask, then read on the main thread by the adapter
     * it is handed to; later reloads clear and refill it in place.
     */
    private ArrayList<Song> recentSongs;
    private SongAdapter adapter;

    private AdAwareNavigator songPlayer;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    private RecyclerView songList;
    /**
     * Queue tag for this screen. The PlayCallback compares AppConfig.queueCategory with this
     * field, whatever sourceName argument navigate passes.
     */
    private String sourceName = "recent";

    private MediaRepository repository;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        setHasOptionsMenu(true);
        this.repository = new MediaRepository(getActivity());
        songPlayer = new AdAwareNavigator(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String sourceName) {
                AppConfig.playRequested = true;

                // Replace the play queue when it came from another source or the list was reloaded since
                if (!AppConfig.queueCategory.equals(RecentSongsFragment.this.sourceName) || !AppConfig.playQueue.equals(recentSongs)) {
                    // Copies the songs rather than sharing the list, so a later reload of
                    // recentSongs leaves the queue alone until the next tap. For example, a queue
                    // already tagged "recent" that holds the same songs in the same order keeps
                    // its contents, because ArrayList.equals compares element by element, and only
                    // playPosition changes.
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(recentSongs);
                    AppConfig.queueCategory = RecentSongsFragment.this.sourceName;
                    // Raised only when the queue is replaced; a tap within the same queue only
                    // changes playPosition.
                    AppConfig.queueChanged = true;
                }
                AppConfig.playPosition = position;
                Intent i = new Intent(getActivity(),
                        PlayerService.class);
                // Starts PlayerService with the play action only after the queue and the position
                // are in place.
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });
        // Created empty before the task runs, so updateEmptyView and the PlayCallback never see
        // null.
        this.recentSongs = new ArrayList<Song>();
        this.emptyContainer =    (FrameLayout)rootView.findViewById(R.id.fl_empty);
        this.songList = (RecyclerView) rootView.findViewById(R.id.rv_recent);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        this.songList.setLayoutManager(mLayoutManager);
        this.songList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        this.songList.setHasFixedSize(true);
        this.songList.setNestedScrollingEnabled(false);
        // The task adds to recentSongs in doInBackground and builds the adapter in onPostExecute
        // on the main thread, so the adapter is only created after the list is full.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... strings) {
                RecentSongsFragment.this.recentSongs.addAll(repository.getRecentSongs( true, AppConfig.recentLimit));
                return null;
            }

            @Override
            protected void onPostExecute(String res) {
                // If the fragment lost its activity while the task ran, no adapter is built and
                // the list stays without one.
                if(getActivity() != null) {
                    RecentSongsFragment.this.adapter = new SongAdapter(
                            getActivity(),RecentSongsFragment.this.recentSongs,
                            new ItemClickCallback() {
                                @Override
                                public void onStart() {

                                }

                                // Shows an interstitial first when one is ready and plays the song after it closes
                                @Override
                                public void onItemClick(int p) {

                                    // With AppConfig.isAdmob set, the song plays at once unless
                                    // shouldShowInterstitial() and adManager.a() are both true; in
                                    // that case it waits for the listener's c().
                                    if (AppConfig.isAdmob) {
                                        try {
                                            if (MainActivity.shouldShowInterstitial()) {
                                                if (MainActivity.adManager.a()) {
                                                    MainActivity.adManager.b();
                                                    MainActivity.adManager.a(new com.google.android.gms.ads.b_2() {
                                                        @Override
                                                        public void a() {

                                                        }

                                                        @Override
                                                        public void a(int i) {


                                                        }

                                                        @Override
                                                        public void b() {

                                                        }

                                                        // The only callback in this listener that acts: it
                                                        // shows the interstitial through MainActivity, then
                                                        // plays the tapped song.
                                                        @Override
                                                        public void c() {
                                                            MainActivity.showInterstitialAd();
                                                            songPlayer.navigate(p, "");
                                                        }

                                                        @Override
                                                        public void d() {

                                                        }
                                                    });

                                                } else {
                                                    songPlayer.navigate(p, "");
                                                }
                                            } else {
                                                songPlayer.navigate(p, "");
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else{
                                        // Needs a loaded Facebook ad and shouldShowInterstitial()
                                        // returning true; otherwise the else branch plays the song
                                        // immediately.
                                        if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                                            MainActivity.interstitialAd.show();
                                            MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                                                @Override
                                                public void onInterstitialDisplayed(Ad ad) { }
                                                @Override
                                                public void onInterstitialDismissed(Ad ad) {
                                                    // Requests the next ad before playing, so a later
                                                    // tap can show one.
                                                    MainActivity.interstitialAd.loadAd();
                                                    songPlayer.navigate(p, "");

                                                }
                                                @Override
                                                public void onError(final Ad ad, AdError adError) { }
                                                @Override
                                                public void onAdLoaded(final Ad ad) {
                                                    if (ad == MainActivity.interstitialAd) {
                                                        System.out.println("Alex_interstrialAd loaded. Click show to present!");
                                                    }
                                                }
                                                @Override
                                                public void onAdClicked(Ad ad) { }
                                                @Override
                                                public void onLoggingImpression(Ad ad) { }
                                            });
                                        } else {
                                            songPlayer.navigate(p, "");
                                        }
                                    }

                                }
                            }, "online");
                    // The adapter is attached and the empty view decided only now, after the data
                    // has been loaded.
                    RecentSongsFragment.this.songList.setAdapter(RecentSongsFragment.this.adapter);
                    RecentSongsFragment.this.updateEmptyView();
                }
                super.onPostExecute(res);
            }
        }.execute();
        return rootView;
    }

    /**
     * Shows songList when it has rows, otherwise the no-data layout with its retry button hidden.
     * Clearing emptyContainer first keeps a single copy across repeated calls. It uses
     * getContext(), so call it only while the fragment is attached.
     */
    public void updateEmptyView() {
        if(this.recentSongs.size() > 0) {
            this.songList.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);
        } else {
            this.songList.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);

            this.emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            (layout.findViewById(R.id.btn_empty_try)).setVisibility(View.GONE);
            this.emptyContainer.addView(layout);
        }
    }
    /**
     * Filters the adapter as the query changes while the search view is expanded; typing does
     * nothing before the background task has created the adapter.
     */
    SearchView.OnQueryTextListener queryListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submitting to the SearchView's default handling.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String s) {
                    if(RecentSongsFragment.this.adapter != null) {
                        if(!searchView.isIconified()) {
                            RecentSongsFragment.this.adapter.getFilter().filter(s);
                            RecentSongsFragment.this.adapter.notifyDataSetChanged();
                        }
                    }
                    return true;
                }
            };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so only the search item from menu_search is present.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),9);

        // searchView is set before the listener is attached, so the listener never reads it as
        // null.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads from the repository each time the page becomes visible, picking up songs
        // played since.
        if (isVisibleToUser && adapter != null) {
            recentSongs.clear();
            recentSongs.addAll(repository.getRecentSongs(true, AppConfig.recentLimit));
            // shows the whole new list: rows filtered before hold the songs of the old one
            adapter.getFilter().filter(null);
            // Switches between the list and the empty message for the reloaded count.
            updateEmptyView();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because registration happens here, a sticky Album event posted while the fragment was
        // stopped is delivered as soon as it registers.
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop() so no event arrives during teardown.
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }


    /**
     * Runs on the main thread, so it can touch the adapter directly. The Album itself is not read;
     * the event only triggers a redraw of the rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // A sticky event can arrive before the adapter is created in the background task
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it from being delivered again when the fragment
        // registers on its next onStart.
        AppEventBus.getBus().removeStickyEvent(album);
    }

}
