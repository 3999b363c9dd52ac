/*
 * Shows a paged list of songs for the "all_songs" request, fetching one page per SongLoadTask and
 * appending pages as the user scrolls. The flags reachedEnd, loading and loadingMore, together
 * with a null placeholder row, allow one load at a time and tell a first load from a next-page
 * load. When onPlay runs, the loaded songs are copied into AppConfig.playQueue before
 * PlayerService is started. Failed or empty loads show one of three layouts in the empty area,
 * each with a retry button. While the fragment is started, a sticky Album event on the bus
 * refreshes the rows.
 */
package com.prinodex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.prinodex.adapter.SongAdapter;
import com.prinodex.asynctask.SongLoadTask;
import com.prinodex.callback.ItemClickCallback;
import com.prinodex.callback.PlayCallback;
import com.prinodex.callback.SongsCallback;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.PlayerService;
import com.prinodex.djsongshindi.R;
import com.prinodex.model.Album;
import com.prinodex.model.Playlist2;
import com.prinodex.model.Song;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.AppEventBus;
import com.prinodex.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByCatFragment extends androidx.fragment.app.Fragment {

    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;

    /**
     * Backing list for the adapter. A trailing null marks the loading row while a next page is
     * being fetched.
     */
    private ArrayList<Song> songs;
    /**
     * Compared with AppConfig.queueCategory to decide whether the shared play queue already holds
     * this list. It is not reassigned in this class.
     */
    private String category = "all";
    /**
     * Page requested by the next loadSongs call. It advances only after a non-empty page, so a
     * failed page is requested again.
     */
    private int pageNumber = 1;
    private FrameLayout emptyLayout;
    private SongAdapter adapter;
    private AdAwareNavigator songPlayHandler;
    /**
     * Holds one of three error strings. updateEmptyState compares against them to pick a layout,
     * and reads this field only when songs is empty.
     */
    private String errorMessage;

    /**
     * Set once a page comes back empty. After that, scrolling starts no further loads.
     */
    private Boolean reachedEnd = false;
    /**
     * Set true by the first scroll-triggered load and not reset in this class. From then on,
     * onStart drops the last list entry and setupAdapter refreshes the adapter instead of
     * rebuilding it.
     */
    private Boolean loadingMore = false;
    /**
     * Guards against starting a second load while one is in flight. It is cleared when a result
     * arrives with the fragment attached, or when no network is found.
     */
    private Boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        songPlayHandler = new AdAwareNavigator(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int index, String type) {
                AppConfig.playRequested = true;
                // Replaces the shared queue only when it holds another category. Otherwise the
                // queue is reused, since loadSongs keeps it current on later pages, and only the
                // position changes.
                if(!AppConfig.queueCategory.equals(category)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.queueCategory = category;
                    AppConfig.queueChanged = true;
                }
                AppConfig.playPosition = index;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                // The service is started with this action only after playPosition and the queue
                // are set.
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });


        songs = new ArrayList<>();

        emptyLayout = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);

        recyclerView = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Each time the list nears its end, adds a placeholder row and fetches the next page,
        // unless the end was reached or a load is running.
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!reachedEnd) {
                    if (!loading) {
                        loading = true;
                        // null entry shows the loading row at the end of the list
                        songs.add(null);
                        adapter.notifyItemInserted(songs.size());
                        // Runs loadSongs on a later pass of the main thread's message queue,
                        // outside the scroll callback that inserted the placeholder.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadingMore = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            }
        });
        // Loads page 1 at once. loadingMore is still false here, so this result builds the
        // adapter.
        loadSongs();
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Spaces become %20 before the query is stored, e.g. "old songs" becomes
            // "old%20songs".
            AppConfig.searchQuery = s.replace(" ", "%20");
            SearchSongsFragment fragment = new SearchSongsFragment();
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides this screen before adding the search fragment, and adds the transaction to the
            // back stack so Back returns here.
            transaction.hide(SongByCatFragment.this);
            transaction.add(R.id.fragment, fragment, SongByCatFragment.this.getString(R.string.search));
            transaction.addToBackStack(SongByCatFragment.this.getString(R.string.search));
            transaction.commit();
            // Returning false leaves the SearchView to run its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Typing alone does nothing; a search starts only on submit.
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so inflating menu_search does not add a second copy of its items.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        search.setOnQueryTextListener(queryListener);
    }

    /**
     * Fetches the page given by pageNumber; with no network it makes no request, drops the loading
     * row of a next page and shows the connection error state.
     */
    private void loadSongs() {
        if (songPlayHandler.isNetworkAvailable()) {
            SongLoadTask songLoadTask = new SongLoadTask(new SongsCallback(){

                @Override
                public void onStart() {
                    if(loadingMore) {
                        // drop the loading row added for the next page
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }
                    // Only a load with nothing yet listed hides the list and shows the spinner.
                    // Next pages keep the list visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String msg, ArrayList<Song> songList) {
                    if (getActivity() != null) {
                        // Status "1" means the request went through. Inside that case, code "-1"
                        // is shown as an unauthorized-access error.
                        if (status.equals("1")) {
                            if (code.equals("-1")) {
                                songPlayHandler.showError(getString(R.string.error_unauth_access), msg);
                            } else {
                                if (songList.size() != 0) {
                                    songs.addAll(songList);
                                    // When the queue already holds this category, it is rebuilt
                                    // from every loaded song and a Playlist2 event with empty
                                    // fields is posted. A failure to post is printed and ignored.
                                    if(loadingMore && AppConfig.queueCategory.equals(category)) {
                                        AppConfig.playQueue.clear();
                                        AppConfig.playQueue.addAll(songs);
                                        try {
                                            AppEventBus.getBus().post(new Playlist2("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Advanced only here, so an empty, failed or unauthorized
                                    // response leaves the same page to be requested again.
                                    pageNumber++;
                                    setupAdapter();
                                } else {
                                    // An empty page ends paging. For example, with 40 songs
                                    // already listed, updateEmptyState keeps the list shown and no
                                    // no-data layout is inflated.
                                    reachedEnd = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyState();
                                }
                            }
                        } else {
                            // Any status other than "1" is treated as a server error.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs for every result, errors included, so the spinner and the loading
                        // guard are reset.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, songPlayHandler.buildRequest("all_songs", pageNumber, "","","","","","","","","","","","","","","",null));

            songLoadTask.execute();

        } else {
            if (loadingMore) {
                // drop the loading row added for the next page; the next scroll asks again
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            // If songs are already listed, updateEmptyState leaves them visible, so the
            // no-internet layout appears only on an empty list.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * The first page builds the adapter over songs. Later pages only notify it, since their songs
     * are added to the same list.
     */
    private void setupAdapter() {
        if(!loadingMore) {
            adapter = new SongAdapter(getActivity(), songs, new ItemClickCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onItemClick(final int position) {
                    // With AppConfig.isAdmob set, the com.google.android.gms.ads path runs;
                    // otherwise the com.facebook.ads interstitial path runs. Every playSong call
                    // gets the tapped position and an empty source string.
                    if (AppConfig.isAdmob) {
                        try {
                            // Plays at once unless an interstitial is due and
                            // MainActivity.adManager.a() returns true. In that case playback waits
                            // for the listener's c() callback.
                            if (MainActivity.shouldShowInterstitial()) {
                                if(MainActivity.adManager.a()) {
                                    MainActivity.adManager.b();
                                    MainActivity.adManager.a(new com.google.android.gms.ads.b_2() {
                                        @Override
                                        public void a() {
                                        }

                                        @Override
                                        public void a(int errorCode) {

                                        }

                                        @Override
                                        public void b() {

                                        }

                                        @Override
                                        public void c() {
                                            MainActivity.showInterstitialAd();
                                            songPlayHandler.playSong(position, "");
                                        }

                                        @Override
                                        public void d() {

                                        }
                                    });
                                } else {
                                    songPlayHandler.playSong(position, "");
                                }
                            } else {
                                songPlayHandler.playSong(position, "");
                            }
                        } catch (Exception e) {
                            // An exception anywhere in this path is printed, and the tap then
                            // plays nothing.
                            e.printStackTrace();
                        }
                    } else {
                        // Shows a loaded interstitial when one is due and holds playback until the
                        // ad is dismissed.
                        if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                            MainActivity.interstitialAd.show();
                            MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Loads the next interstitial before playing, so one may be
                                    // ready for a later tap.
                                    MainActivity.interstitialAd.loadAd();
                                    songPlayHandler.playSong(position, "");
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    if (ad == MainActivity.interstitialAd) {
                                        System.out.println("Jordan_interstrialAd loaded. Click show to present!");
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });
                        } else {
                            songPlayHandler.playSong(position, "");
                        }
                    }
                }
            }, "online");
            // Attached only on the first load. updateEmptyState then shows the list, because songs
            // is non-empty.
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            // New songs are already in songs, so a full refresh shows them and drops the removed
            // placeholder row.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list when songs has any entry, a placeholder included. Otherwise it rebuilds the
     * empty area with the layout that matches errorMessage.
     */
    public void updateEmptyState() {
        if(songs.size()>0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Removes the previous error view so repeated failures do not stack layouts.
            emptyLayout.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = null;
            if(errorMessage.equals(getString(R.string.err_no_songs_found))) {
                myView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                myView = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if(errorMessage.equals(getString(R.string.err_server))) {
                myView = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView)myView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);

            // Retry requests the current pageNumber again, which is the page that failed or came
            // back empty.
            myView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });

            emptyLayout.addView(myView);
        }
    }

    /**
     * Because delivery is sticky, an Album posted while this fragment was stopped still arrives
     * when onStart registers it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album song) {
        // a sticky event can arrive before the first page has made the adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the event stops it from being delivered again at the next register.
        AppEventBus.getBus().removeStickyEvent(song);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so bus events, sticky ones included, reach
        // this fragment only while it is started.
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }
}
