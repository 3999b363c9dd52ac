/*
 * Shows album search results in a two-column grid, loading them page by page from the server for
 * the query held in AppConfig.searchQuery. A submitted search resets paging, empties the list and
 * calls loadAlbums. Scrolling near the end calls loadAlbums again with isRefreshing set, so the
 * new page is added to the same adapter instead of replacing it. Each AlbumLoader result updates
 * page, albums, noMoreResults and errorMessage, and then showAlbums or updateEmptyState decides
 * whether the grid, a spinner or an error layout is visible. A tap may show an interstitial first,
 * then goes through itemClickHandler.openItem.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.b_2;
import com.prinodex.adapter.AlbumAdapter;
import com.prinodex.asynctask.AlbumLoader;
import com.prinodex.callback.PlayCallback;
import com.prinodex.callback.SongListCallback;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SongByCatActivity;
import com.prinodex.model.Album;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.EndlessScrollListener;
import com.prinodex.utils.ItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment2 extends Fragment {
    private RecyclerView albumsList;
    private FrameLayout emptyContainer;
    private AlbumAdapter albumAdapter;
    private CircularProgressBar progressBar;
    /**
     * 1-based page number sent with the next request. It grows only when a non-empty page arrives,
     * so a failed or empty response asks for the same page again; after two full pages it is 3.
     */
    private int page = 1;
    /**
     * Set when a page comes back empty, which stops the scroll listener from asking for more. Only
     * a new search resets it.
     */
    private Boolean noMoreResults = false;
    /**
     * False means the next non-empty result builds a new adapter over albums; true means the
     * existing adapter is only notified. The scroll listener sets it and a new search clears it.
     */
    private Boolean isRefreshing = false;
    /**
     * Guards the scroll listener so only one page request is in flight at a time. Cleared in
     * onResult while the fragment is still attached, or when offline.
     */
    private Boolean isLoading = false;
    /**
     * Always set to one of three string resources, because updateEmptyState picks its error layout
     * by comparing this text with those resources.
     */
    private String errorMessage;
    /**
     * The adapter is built over this same list object, so addAll followed by notifyDataSetChanged
     * is enough to show a new page.
     */
    private ArrayList<Album> albums;
    /**
     * Created in onCreateView before the first load; checks connectivity, builds request
     * parameters and shows errors for this fragment.
     */
    private AdAwareNavigator itemClickHandler;
    /**
     * The page request sent last. A new search cancels it, so its answer doesn't join the new list.
     */
    private AlbumLoader pageRequest;

    /**
     * Only a submitted query starts a search; returning false from text changes leaves typing to
     * the SearchView itself.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        public boolean onQueryTextSubmit(String query) {
            if (itemClickHandler.isOnline()) {
                page = 1;
                isRefreshing = false;
                noMoreResults = false;
                // Spaces become %20 before the query goes into the request, for example "old hits"
                // becomes "old%20hits". The value is static and shared, so every later page uses
                // it, and ArtistsFragment writes the same field.
                AppConfig.searchQuery = query.replace(" ", "%20");
                // The list is emptied before the adapter is told, so the grid never reads
                // positions that no longer exist; the adapter is still null before the first
                // results arrive.
                albums.clear();
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
                // This must come before loadAlbums, which overwrites pageRequest with the new
                // request.
                if (pageRequest != null) {
                    pageRequest.cancel(true);
                }
                loadAlbums();
            } else {
                // When offline, the current results and query stay as they are.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only the search item inflated here is shown for this
        // fragment.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this.queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // onPlay reads the adapter item at the tapped position, so it relies on albumAdapter
        // having been built by showAlbums.
        this.itemClickHandler = new AdAwareNavigator(this.getActivity(), new PlayCallback() {
            public void onPlay(int position, String type) {
                Intent intent = new Intent(AlbumsFragment2.this.getActivity(), SongByCatActivity.class);
                intent.putExtra("type", AlbumsFragment2.this.getString(R.string.albums));
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                AlbumsFragment2.this.startActivity(intent);
            }
        });
        ((MainActivity) this.getActivity()).getSupportActionBar().setTitle(this.getString(R.string.search_albums));
        this.albums = new ArrayList<>();
        this.emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        this.progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        this.albumsList = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        GridLayoutManager manager = new GridLayoutManager(this.getActivity(), 2);
        this.albumsList.setLayoutManager(manager);
        this.albumsList.setItemAnimator(new DefaultItemAnimator());
        this.albumsList.setHasFixedSize(true);
        // The page argument from EndlessScrollListener is ignored; the request uses this
        // fragment's own page field.
        this.albumsList.addOnScrollListener(new EndlessScrollListener(manager) {
            public void onLoadMore(int page, int totalItemsCount) {
                if (!AlbumsFragment2.this.noMoreResults && !AlbumsFragment2.this.isLoading) {
                    // The flag is set at once, before the posted task runs, so further scroll
                    // callbacks in the meantime cannot start a second request.
                    AlbumsFragment2.this.isLoading = true;
                    // A zero delay still moves loadAlbums out of the scroll callback into a later
                    // message on the same thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Marks this as a follow-up page so showAlbums notifies the existing
                            // adapter instead of replacing it.
                            AlbumsFragment2.this.isRefreshing = true;
                            AlbumsFragment2.this.loadAlbums();
                        }
                    }, 0L);
                }

            }
        });
        this.albumsList.addOnItemTouchListener(new ItemClickListener(this.getActivity(), new ItemClickListener.OnItemClickCallback() {
            public void onItemClick(View view, final int position) {
                // When an interstitial is due, show it first and open the item once it is closed
                if (AppConfig.isAdmob) {
                    // Any exception raised in this branch is caught and printed.
                    try {
                        if (MainActivity.shouldShowInterstitial()) {
                            if (MainActivity.adManager.a()) {
                                MainActivity.adManager.b();
                                // In this path openItem runs only from the listener's c method,
                                // not right after the tap.
                                MainActivity.adManager.a(new b_2() {
                                    public void a() {
                                    }

                                    public void a(int i) {
                                    }

                                    public void b() {
                                    }

                                    public void c() {
                                        MainActivity.showInterstitialAd();
                                        AlbumsFragment2.this.itemClickHandler.openItem(position, "");
                                    }

                                    public void d() {
                                    }
                                });
                            } else {
                                AlbumsFragment2.this.itemClickHandler.openItem(position, "");
                            }
                        } else {
                            AlbumsFragment2.this.itemClickHandler.openItem(position, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                    MainActivity.interstitialAd.show();
                    MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        // Dismissing the ad starts loading the next one and then opens the tapped
                        // item.
                        public void onInterstitialDismissed(Ad ad) {
                            MainActivity.interstitialAd.loadAd();
                            AlbumsFragment2.this.itemClickHandler.openItem(position, "");
                        }

                        public void onError(Ad ad, AdError adError) {
                        }

                        public void onAdLoaded(Ad ad) {
                            if (ad == MainActivity.interstitialAd) {
                                System.out.println("Alex_interstrialAd loaded. Click show to present!");
                            }
                        }

                        public void onAdClicked(Ad ad) {

                        }

                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                } else {
                    // No ad is ready or due, so the item opens right away.
                    AlbumsFragment2.this.itemClickHandler.openItem(position, "");
                }
            }
        }));
        // The first page is requested as soon as the view exists, using whatever query is already
        // stored in AppConfig.searchQuery.
        this.loadAlbums();
        this.setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Sends one page request for the current query and page, or shows the no-internet layout and
     * clears isLoading when offline.
     */
    private void loadAlbums() {
        if (this.itemClickHandler.isOnline()) {
            (pageRequest = new AlbumLoader(new SongListCallback() {
                public void onStart() {
                    // The spinner replaces the grid only while the list is empty; later pages load
                    // with the grid still showing.
                    if (AlbumsFragment2.this.albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                }

                public void onResult(String responseSuccessCode, String unauthStatus, String resMsg, ArrayList<Album> albums) {
                    // A null activity means the fragment is detached, so the result is dropped and
                    // no view is touched.
                    if (AlbumsFragment2.this.getActivity() != null) {
                        // The codes are compared as strings: "1" marks success, and an
                        // unauthStatus of "-1" shows an error dialog without changing the list.
                        if (responseSuccessCode.equals("1")) {
                            if (unauthStatus.equals("-1")) {
                                AlbumsFragment2.this.itemClickHandler.showError(AlbumsFragment2.this.getString(R.string.error_unauth_access), resMsg);
                            } else if (albums.size() != 0) {
                                // The page number moves on only after a page with results arrives.
                                ++AlbumsFragment2.this.page;
                                AlbumsFragment2.this.albums.addAll(albums);
                                AlbumsFragment2.this.showAlbums();
                            } else {
                                AlbumsFragment2.this.noMoreResults = true;
                                AlbumsFragment2.this.errorMessage = AlbumsFragment2.this.getString(R.string.err_no_albums_found);

                                try {
                                    // albumAdapter is still null when the first page is already
                                    // empty; the catch keeps that from stopping the steps below.
                                    albumAdapter.hideFooter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // If earlier pages were loaded the list is not empty, so the grid
                                // stays visible and only the no-data state is recorded.
                                AlbumsFragment2.this.updateEmptyState();
                            }
                        } else {
                            // Any other response code is treated as a server error.
                            AlbumsFragment2.this.errorMessage = AlbumsFragment2.this.getString(R.string.err_server);
                            AlbumsFragment2.this.updateEmptyState();
                        }

                        // Reached for every result while attached, so the spinner and the load
                        // guard are cleared after errors as well.
                        AlbumsFragment2.this.progressBar.setVisibility(View.GONE);
                        AlbumsFragment2.this.isLoading = false;
                    }

                }
            }, this.itemClickHandler.buildRequest("song_search", this.page, "", "", AppConfig.searchQuery, "album", "", "", "", "", "", "", "", "", "", "", "", null))).execute();
        } else {
            this.errorMessage = this.getString(R.string.err_internet_not_conn);
            this.updateEmptyState();
            this.isLoading = false;
        }

    }

    /**
     * The first result after a search or first load builds and attaches a new adapter; scroll
     * pages only notify the existing one.
     */
    private void showAlbums() {
        if (!this.isRefreshing) {
            this.albumAdapter = new AlbumAdapter(this.getActivity(), this.albums, true);
            this.albumsList.setAdapter(this.albumAdapter);
            this.updateEmptyState();
        } else {
            albumAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the grid when albums has items, otherwise fills emptyContainer with the error layout
     * that matches errorMessage.
     */
    public void updateEmptyState() {
        if (this.albums.size() > 0) {
            this.albumsList.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);
        } else {
            this.albumsList.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed so repeated calls do not stack layouts.
            this.emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View detailemptyView = null;
            if (this.errorMessage.equals(this.getString(R.string.err_no_albums_found))) {
                detailemptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (this.errorMessage.equals(this.getString(R.string.err_internet_not_conn))) {
                detailemptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (this.errorMessage.equals(this.getString(R.string.err_server))) {
                detailemptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView empty_txt = (TextView) detailemptyView.findViewById(R.id.tv_empty_msg);
            empty_txt.setText(this.errorMessage);
            View btn_retry = detailemptyView.findViewById(R.id.btn_empty_try);
            btn_retry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Retry reuses the current page, query and isRefreshing values.
                    AlbumsFragment2.this.loadAlbums();
                }
            });
            this.emptyContainer.addView(detailemptyView);
        }
    }
}
