/*
 * Shows search results for the query held in AppConfig.searchQuery as three horizontal rows:
 * songs, artists and albums. onCreateView sets up the views, banner ads and click handlers, then
 * calls performSearch, which runs a SearchTask. The task's callback fills the three lists, sets
 * the count labels and calls setupAdapters, which binds the adapters and then calls
 * updateVisibility to show either the result rows or an error panel. Submitting a query in the
 * action-bar SearchView clears the lists and searches again. Artist and album taps may show an
 * interstitial first and then go through the navigator's PlayCallback to SongByCatActivity; song
 * taps fill the shared play queue and start PlayerService.
 */
package com.prinodex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.prinodex.adapter.AlbumListAdapter;
import com.prinodex.adapter.ArtistListAdapter;
import com.prinodex.adapter.SongListAdapter;
import com.prinodex.callback.HomeDataCallback;
import com.prinodex.callback.ItemClickCallback;
import com.prinodex.callback.PlayCallback;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.PlayerService;
import com.prinodex.djsongshindi.SongByCatActivity;
import com.prinodex.model.Album;
import com.prinodex.model.Artist;
import com.prinodex.model.Song;
import com.prinodex.task.SearchTask;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.ItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    /**
     * Backing lists shared with the adapters and read by position in the click handlers; created
     * in onCreateView, appended to by the search callback, and cleared on query submit (songs also
     * in the task's onStart).
     */
    private ArrayList<Song> songs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;

    private RecyclerView songsList;
    private RecyclerView artistList;
    private RecyclerView albumsList;

    /**
     * searchLayout wraps all three result sections; each section layout is shown only while its
     * own list is non-empty.
     */
    private LinearLayout songsLayout;
    private LinearLayout artistLayout;
    private LinearLayout albumsLayout;
    private LinearLayout searchLayout;

    private SongListAdapter songsAdapter;
    private AlbumListAdapter albumAdapter;
    private ArtistListAdapter artistAdapter;

    /**
     * Holds one of three localized error strings; updateVisibility compares it by equality to
     * choose an error layout, so it must be set before updateVisibility runs with all lists empty.
     */
    private String errorMessage;
    private SearchView searchView;
    /**
     * Banner ads, item opening, network checks and request building all go through this object, so
     * it is created before anything else in onCreateView.
     */
    private AdAwareNavigator navigator;

    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;
    private TextView songsTotalText, albumsTotalText, artistTotalText;
    /**
     * The "more" labels open a full-list fragment for their section.
     */
    private TextView songsMoreText,albumsMoreText, artistMoreText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.prinodex.djsongshindi.R.layout.activity_search, container, false);

        // The callback gets the tapped position and a type string compared against localized
        // resources, then reads the entity at that position from artists or albums, so the
        // position must index the list shown by the tapped row. For any other type the intent is
        // started with no extras.
        navigator = new AdAwareNavigator(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                if (type.equals(getString(com.prinodex.djsongshindi.R.string.artist))) {
                    intent.putExtra("type", getString(com.prinodex.djsongshindi.R.string.artist));
                    intent.putExtra("id", artists.get(position).getId());
                    intent.putExtra("name", artists.get(position).getName());
                } else if (type.equals(getString(com.prinodex.djsongshindi.R.string.albums))) {
                    intent.putExtra("type", getString(com.prinodex.djsongshindi.R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                }

                startActivity(intent);
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(com.prinodex.djsongshindi.R.string.search));

        // Lists exist before any adapter, callback or search touches them, so none of those sees
        // null.
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();


        LinearLayout adContainer = view.findViewById(com.prinodex.djsongshindi.R.id.ll_adView);
        LinearLayout adContainerTwo = view.findViewById(com.prinodex.djsongshindi.R.id.ll_adView2);
        // Each of the two containers gets its own banner.
        navigator.showBannerAd(adContainer);
        navigator.showBannerAd(adContainerTwo);


        emptyLayout = view.findViewById(com.prinodex.djsongshindi.R.id.fl_empty);
        progressBar = view.findViewById(com.prinodex.djsongshindi.R.id.pb_search);


        artistList = view.findViewById(com.prinodex.djsongshindi.R.id.rv_search_artist);
        // All three rows scroll horizontally; setHasFixedSize tells RecyclerView that content
        // changes do not change the view's own size.
        LinearLayoutManager llm1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistList.setLayoutManager(llm1);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        albumsList = view.findViewById(com.prinodex.djsongshindi.R.id.rv_search_albums);
        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsList.setLayoutManager(llm2);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);

        songsList = view.findViewById(com.prinodex.djsongshindi.R.id.rv_search_songs);
        LinearLayoutManager llm3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsList.setLayoutManager(llm3);
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);

        searchLayout = view.findViewById(com.prinodex.djsongshindi.R.id.ll_search);
        songsLayout = view.findViewById(com.prinodex.djsongshindi.R.id.ll_search_song);
        artistLayout = view.findViewById(com.prinodex.djsongshindi.R.id.ll_search_artist);
        albumsLayout = view.findViewById(com.prinodex.djsongshindi.R.id.ll_search_albums);

        artistTotalText = view.findViewById(com.prinodex.djsongshindi.R.id.tv_search_artist_tot);
        albumsTotalText = view.findViewById(com.prinodex.djsongshindi.R.id.tv_search_albums_tot);
        songsTotalText = view.findViewById(com.prinodex.djsongshindi.R.id.tv_search_songs_tot);

        artistMoreText = view.findViewById(com.prinodex.djsongshindi.R.id.tv_search_artist);
        songsMoreText = view.findViewById(com.prinodex.djsongshindi.R.id.tv_search_songs_all);
        albumsMoreText = view.findViewById(com.prinodex.djsongshindi.R.id.tv_search_albums);

        // Taps come through a touch listener rather than the adapter, and position is the tapped
        // artist's adapter position.
        artistList.addOnItemTouchListener(new ItemClickListener(getActivity(), new ItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View v, final int position) {
                // AdMob interstitial when enabled, Facebook interstitial otherwise
                if (AppConfig.isAdmob) {
                    // The try covers the whole AdMob path; any exception is printed and the tap is
                    // dropped without opening the artist.
                    try {
                        // Navigation is deferred to the listener only when shouldShowInterstitial
                        // and adManager.a() both return true; in every other case the artist opens
                        // at once.
                        if (MainActivity.shouldShowInterstitial()) {
                            if (MainActivity.adManager.a()) {
                                MainActivity.adManager.b();
                                // Only the c callback acts: it calls
                                // MainActivity.showInterstitialAd and then opens the artist. The
                                // other callbacks are empty, so if c never fires, the tap does not
                                // navigate.
                                MainActivity.adManager.a(new AdListener() {
                                    @Override
                                    public void a() {

                                    }

                                    @Override
                                    public void a(int i) {

                                    }

                                    @Override
                                    public void b() {

                                    }

                                    @Override
                                    public void c() {
                                        MainActivity.showInterstitialAd();
                                        navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.artist));
                                    }

                                    @Override
                                    public void d() {

                                    }
                                });
                            } else {
                                navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.artist));
                            }
                        } else {
                            navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.artist));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Facebook path: the ad must be loaded and due. The listener is set after
                    // show(), and navigation waits until the ad is dismissed.
                    if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                        MainActivity.interstitialAd.show();
                        MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial ad displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Reloads the shared ad so a later tap can show one, then opens
                                // the artist that was tapped.
                                MainActivity.interstitialAd.loadAd();
                                navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.artist));
                            }

                            // Empty, so an error after show() leaves the tap without navigation.
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                if (ad == MainActivity.interstitialAd) {
                                    // Ad loaded callback
                                    System.out.println("Devon_interstrialAd loaded. Click show to present!");
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        });
                    } else {
                        // No ad is ready or due, so the artist opens directly.
                        navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.artist));
                    }
                }
            }
        }));

        // Mirrors the artist handler but passes the albums type string; the two must stay in step
        // with the navigator callback, which picks the list by that string.
        albumsList.addOnItemTouchListener(new ItemClickListener(getActivity(), new ItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View v, final int position) {
                if (AppConfig.isAdmob) {
                    try {
                        if (MainActivity.shouldShowInterstitial()) {
                            if (MainActivity.adManager.a()) {
                                MainActivity.adManager.b();
                                MainActivity.adManager.a(new AdListener() {
                                    @Override
                                    public void a() {

                                    }

                                    @Override
                                    public void a(int i) {

                                    }

                                    @Override
                                    public void b() {

                                    }

                                    @Override
                                    public void c() {
                                        MainActivity.showInterstitialAd();
                                        navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.albums));
                                    }

                                    @Override
                                    public void d() {

                                    }
                                });
                            } else {
                                navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.albums));
                            }
                        } else {
                            navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.albums));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Facebook path for albums, with the same load-and-due check and navigation
                    // deferred to dismissal.
                    if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                        MainActivity.interstitialAd.show();
                        MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial ad displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                MainActivity.interstitialAd.loadAd();
                                navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.albums));
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                if (ad == MainActivity.interstitialAd) {
                                    // Ad loaded callback
                                    System.out.println("Devon_interstrialAd loaded. Click show to present!");
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        });
                    } else {
                        // No ad is ready or due, so the album opens directly.
                        navigator.openItem(position, getString(com.prinodex.djsongshindi.R.string.albums));
                    }
                }
            }
        }));


        // hide plus add, not replace, keeps this fragment and its results alive, so popping the
        // back stack shows them again without another search. The back-stack name equals the tag.
        songsMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchSongsFragment fragment = new SearchSongsFragment();
                FragmentTransaction f = getFragmentManager().beginTransaction();
                f.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                f.hide(SearchFragment.this);
                f.add(com.prinodex.djsongshindi.R.id.fragment, fragment, getString(com.prinodex.djsongshindi.R.string.search_songs));
                f.addToBackStack(getString(com.prinodex.djsongshindi.R.string.search_songs));
                f.commit();
            }
        });

        // Same hide-and-add pattern, opening the artists list.
        artistMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistsFragment fragment = new ArtistsFragment();
                FragmentTransaction f = getFragmentManager().beginTransaction();
                f.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                f.hide(SearchFragment.this);
                f.add(com.prinodex.djsongshindi.R.id.fragment, fragment, getString(com.prinodex.djsongshindi.R.string.search_artist));
                f.addToBackStack(getString(com.prinodex.djsongshindi.R.string.search_artist));
                f.commit();
            }
        });

        // Same hide-and-add pattern, opening the albums list.
        albumsMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumsFragment2 fragment = new AlbumsFragment2();
                FragmentTransaction f = getFragmentManager().beginTransaction();
                f.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                f.hide(SearchFragment.this);
                f.add(com.prinodex.djsongshindi.R.id.fragment, fragment, getString(com.prinodex.djsongshindi.R.string.search_albums));
                f.addToBackStack(getString(com.prinodex.djsongshindi.R.string.search_albums));
                f.commit();
            }
        });

        // Called only after every view is found, because onStart and updateVisibility touch them;
        // setHasOptionsMenu makes the host call onCreateOptionsMenu.
        performSearch();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Checks the network first; when offline it sets the connection error and shows its panel
     * without starting a task.
     */
    private void performSearch() {
        if (navigator.isNetworkAvailable()) {
            // The request is built on each call with "song_search", 1 and the current
            // AppConfig.searchQuery, which onQueryTextSubmit has already space-encoded.
            SearchTask task = new SearchTask(new HomeDataCallback() {
                @Override
                public void onStart() {
                    // Clears only songs. Artists and albums are emptied by onQueryTextSubmit, and
                    // retry is offered only when all three lists are already empty, so results do
                    // not pile up.
                    songs.clear();
                    emptyLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String success, ArrayList<Song> songsList, ArrayList<Artist> artistsList, ArrayList<Album> albumsList) {
                    // getActivity is null once the fragment is detached; the result is then
                    // dropped, but the progress bar is still hidden.
                    if (getActivity() != null) {
                        // On "1", errorMessage is set to no-data anyway. If all three lists come
                        // back empty, updateVisibility shows the no-data panel: 0 songs, 0 artists
                        // and 0 albums leads to layout_err_nodata.
                        if (success.equals("1")) {
                            errorMessage = getString(com.prinodex.djsongshindi.R.string.err_no_data_found);
                            songs.addAll(songsList);
                            artists.addAll(artistsList);
                            albums.addAll(albumsList);

                            // Counts come from the lists after appending; for example, 12 albums
                            // shows "(12)".
                            albumsTotalText.setText("(" + albums.size() + ")");
                            artistTotalText.setText("(" + artists.size() + ")");
                            songsTotalText.setText("(" + songs.size() + ")");

                            setupAdapters();
                        } else {
                            // Any other code counts as a server error, and the lists stay as they
                            // were.
                            errorMessage = getString(com.prinodex.djsongshindi.R.string.err_server);
                            updateVisibility();
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }, navigator.buildRequest("song_search", 1, "", "", AppConfig.searchQuery, "", "", "", "", "", "", "", "", "", "", "", "", null));
            // Runs asynchronously; onStart and onResult report back into this fragment.
            task.execute();
        } else {
            errorMessage = getString(com.prinodex.djsongshindi.R.string.err_internet_not_conn);
            updateVisibility();
        }
    }

    /**
     * Builds fresh adapters each time over the same list objects, then refreshes which sections
     * are visible.
     */
    private void setupAdapters() {
        songsAdapter = new SongListAdapter(getActivity(), songs, new ItemClickCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onItemClick(int position) {
                // The queue is filled from songs in the same order, so position indexes both; for
                // example, tapping the third song sets playPosition to 2 in a queue that mirrors
                // songs.
                AppConfig.queueChanged = true;
                AppConfig.queueCategory = "search";
                AppConfig.playQueue.clear();
                AppConfig.playQueue.addAll(songs);
                AppConfig.playRequested = true;
                AppConfig.playPosition = position;

                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                // The service receives the play action and reads the queue and position from
                // AppConfig.
                getActivity().startService(i);
            }
        });
        songsList.setAdapter(songsAdapter);

        artistAdapter = new ArtistListAdapter(artists);
        artistList.setAdapter(artistAdapter);

        albumAdapter = new AlbumListAdapter(albums);
        albumsList.setAdapter(albumAdapter);

        updateVisibility();
    }

    /**
     * Shows the result sections when any list has items; otherwise it replaces the empty panel's
     * content with the error layout that matches errorMessage.
     */
    public void updateVisibility() {
        if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
            if (songs.size() > 0) {
                songsLayout.setVisibility(View.VISIBLE);
            } else {
                songsLayout.setVisibility(View.GONE);
            }

            if (artists.size() > 0) {
                artistLayout.setVisibility(View.VISIBLE);
            } else {
                artistLayout.setVisibility(View.GONE);
            }

            if (albums.size() > 0) {
                albumsLayout.setVisibility(View.VISIBLE);
            } else {
                albumsLayout.setVisibility(View.GONE);
            }

        } else {
            // removeAllViews keeps repeated failures from stacking several error panels.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View resultView = null;
            // The layout is chosen by comparing text with the same localized strings that were
            // assigned to errorMessage.
            if (errorMessage.equals(getString(com.prinodex.djsongshindi.R.string.err_no_data_found))) {
                resultView = inflater.inflate(com.prinodex.djsongshindi.R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(com.prinodex.djsongshindi.R.string.err_internet_not_conn))) {
                resultView = inflater.inflate(com.prinodex.djsongshindi.R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(com.prinodex.djsongshindi.R.string.err_server))) {
                resultView = inflater.inflate(com.prinodex.djsongshindi.R.layout.layout_err_server, null);
            }

            TextView empty = resultView.findViewById(com.prinodex.djsongshindi.R.id.tv_empty_msg);
            empty.setText(errorMessage);

            // Retry calls performSearch again with the same AppConfig.searchQuery.
            resultView.findViewById(com.prinodex.djsongshindi.R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSearch();
                }
            });

            emptyLayout.addView(resultView);
        }
    }

    /**
     * A field so it exists before onCreateOptionsMenu attaches it to the SearchView.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (navigator.isNetworkAvailable()) {
                // Only spaces are encoded: "dj mix hindi" becomes "dj%20mix%20hindi"; other
                // characters pass through as typed.
                AppConfig.searchQuery = query.replace(" ", "%20");
                // Clears and notifies first so the old rows empty at once while the new search
                // runs.
                songs.clear();
                artists.clear();
                albums.clear();

                // Adapters stay null until the first successful search, so each notify is guarded.
                if (songsAdapter != null) {
                    songsAdapter.notifyDataSetChanged();
                }
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
                if (artistAdapter != null) {
                    artistAdapter.notifyDataSetChanged();
                }

                performSearch();
            } else {
                // When offline it only shows a toast, and the previous results stay on screen.
                Toast.makeText(getActivity(), getResources().getString(com.prinodex.djsongshindi.R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled, so SearchView takes no default action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to SearchView; no search runs per keystroke.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items already in the menu so only the search menu shows while this fragment is
        // active.
        menu.clear();
        inflater.inflate(com.prinodex.djsongshindi.R.menu.menu_search, menu);
        // ifRoom | collapseActionView
        MenuItemCompat.setShowAsAction(menu.findItem(com.prinodex.djsongshindi.R.id.menu_search), 9);
        // The cast assumes the menu item's action view is the androidx SearchView.
        searchView = (SearchView) menu.findItem(com.prinodex.djsongshindi.R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
