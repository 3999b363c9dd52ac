/*
 * Shows artist search results in a three-column grid, loading them page by page from the server
 * for the query in AppConfig.searchQuery. Submitting a search resets paging and the list and calls
 * loadArtists; near the end of the list the scroll listener sets isRefreshing and calls it again,
 * so new artists are appended to the existing adapter. Each ArtistSearchTask result updates page,
 * artists, noMoreResults and errorMessage before showArtists or updateEmptyState picks what is
 * visible. Tapping an artist may show an interstitial first, and the PlayCallback given to
 * AdAwareNavigator opens ArtistAlbumsFragment on top of this one.
 */
package com.prinodex.fragment;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.b_2;
import com.prinodex.adapter.ArtistAdapter;
import com.prinodex.asynctask.ArtistSearchTask;
import com.prinodex.callback.PlayCallback;
import com.prinodex.callback.PlaylistCallback;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.R;
import com.prinodex.model.Artist;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.EndlessScrollListener;
import com.prinodex.utils.ItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistsFragment extends Fragment {
    private RecyclerView artistsList;
    private FrameLayout emptyContainer;
    private ArtistAdapter artistAdapter;
    private CircularProgressBar progressBar;
    /**
     * 1-based page number for the next request. It grows only after a page with results, so an
     * empty or failed answer repeats the same page; after three full pages it is 4.
     */
    private int page = 1;
    /**
     * Becomes true on the first empty page and stops further scroll loads until a new search
     * resets it.
     */
    private Boolean noMoreResults = false;
    /**
     * When false the next non-empty result gets a fresh adapter; when true the current adapter is
     * only notified. The scroll listener sets it and a submitted search clears it.
     */
    private Boolean isRefreshing = false;
    /**
     * Keeps the scroll listener to one request at a time. Cleared when a result arrives while
     * the fragment is attached, or when offline.
     */
    private Boolean isLoading = false;
    /**
     * Must be exactly one of three string resources, since updateEmptyState picks its layout by
     * string equality.
     */
    private String errorMessage;
    /**
     * Shared with the adapter as the same list object, so artists.addAll and a notify are enough
     * to show more rows.
     */
    private ArrayList<Artist> artists;
    /**
     * Built in onCreateView before the first load; used for the online check, request parameters,
     * error dialogs and opening items.
     */
    private AdAwareNavigator itemClickHandler;
    /**
     * The page request sent last. A new search cancels it, so its answer doesn't join the new list.
     */
    private ArtistSearchTask pageRequest;

    /**
     * Only submitted text triggers a search; onQueryTextChange returns false so the SearchView
     * keeps its own handling of typing.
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
                // Spaces are replaced with %20, e.g. "new singer" becomes "new%20singer". The
                // static field is read by every later page request and is also written by
                // AlbumsFragment2.
                AppConfig.searchQuery = query.replace(" ", "%20");
                // Emptying the list before the notify keeps the adapter from referring to removed
                // rows; artistAdapter is null until the first results arrive.
                artists.clear();
                if (artistAdapter != null) {
                    artistAdapter.notifyDataSetChanged();
                }
                // Cancelled before loadArtists replaces pageRequest with the new task.
                if (pageRequest != null) {
                    pageRequest.cancel(true);
                }
                loadArtists();
            } else {
                // When offline, the shown results and stored query are left alone.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps only this fragment's search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this.queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared categories layout, so its view ids are the pb_cat and rv_cat ones.
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        this.itemClickHandler = new AdAwareNavigator(getActivity(), new PlayCallback() {
            public void onPlay(int position, String type) {
                // The new fragment gets the tapped Artist from artists by position.
                ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();
                Bundle args = new Bundle();
                // The tapped artist is passed to the albums screen under the "item" key. The
                // Artist item is Serializable.
                args.putSerializable("item", artists.get(position));
                fragment.setArguments(args);
                // The transaction hides this fragment instead of replacing it, so its view and
                // loaded list survive; popping the back stack reverses both the add and the hide.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(ArtistsFragment.this);
                // The albums string serves as both the fragment tag and the back-stack name.
                transaction.add(R.id.fragment, fragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        ((MainActivity) this.getActivity()).getSupportActionBar().setTitle(this.getString(R.string.search_artist));
        this.artists = new ArrayList<>();
        this.emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        this.progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        this.artistsList = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        GridLayoutManager manager = new GridLayoutManager(this.getActivity(), 3);
        this.artistsList.setLayoutManager(manager);
        this.artistsList.setItemAnimator(new DefaultItemAnimator());
        this.artistsList.setHasFixedSize(true);
        this.artistsList.addOnScrollListener(new EndlessScrollListener(manager) {
            // The listener's own page argument is not used; loadArtists reads this fragment's page
            // field.
            public void onLoadMore(int page, int totalItemsCount) {
                if (!ArtistsFragment.this.noMoreResults && !ArtistsFragment.this.isLoading) {
                    // Set before posting so that scroll events arriving before the posted task
                    // runs cannot queue a second request.
                    ArtistsFragment.this.isLoading = true;
                    // Zero delay still defers loadArtists out of the scroll callback to a later
                    // message on the current thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Tells showArtists that this page is appended to the existing
                            // adapter.
                            ArtistsFragment.this.isRefreshing = true;
                            ArtistsFragment.this.loadArtists();
                        }
                    }, 0L);
                }

            }
        });
        this.artistsList.addOnItemTouchListener(new ItemClickListener(this.getActivity(), new ItemClickListener.OnItemClickCallback() {
            public void onItemClick(View view, final int position) {
                // When an interstitial is due, show it first and open the item once it is closed
                if (AppConfig.isAdmob) {
                    // Exceptions raised anywhere in this ad branch are caught and printed.
                    try {
                        if (MainActivity.shouldShowInterstitial()) {
                            if (MainActivity.adManager.a()) {
                                MainActivity.adManager.b();
                                // In this path the tapped item is opened only from the listener's
                                // c method.
                                MainActivity.adManager.a(new b_2() {
                                    public void a() {
                                    }

                                    public void a(int i) {
                                    }

                                    public void b() {
                                    }

                                    public void c() {
                                        MainActivity.showInterstitialAd();
                                        ArtistsFragment.this.itemClickHandler.openItem(position, "");
                                    }

                                    public void d() {
                                    }
                                });
                            } else {
                                ArtistsFragment.this.itemClickHandler.openItem(position, "");
                            }
                        } else {
                            ArtistsFragment.this.itemClickHandler.openItem(position, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                    MainActivity.interstitialAd.show();
                    MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        // After dismissal the next ad starts loading and the tapped artist opens.
                        public void onInterstitialDismissed(Ad ad) {
                            MainActivity.interstitialAd.loadAd();
                            ArtistsFragment.this.itemClickHandler.openItem(position, "");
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
                    // With no ad ready or due, the item opens straight away.
                    ArtistsFragment.this.itemClickHandler.openItem(position, "");
                }
            }
        }));
        // Loads the first page when the view is created, using the query already held in
        // AppConfig.searchQuery.
        this.loadArtists();
        this.setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Sends one page request for the current query and page; when offline it shows the no-internet
     * layout and frees the load guard instead.
     */
    private void loadArtists() {
        if (this.itemClickHandler.isOnline()) {
            (pageRequest = new ArtistSearchTask(new PlaylistCallback() {
                public void onStart() {
                    // The spinner replaces the grid only for an empty list; follow-up pages load
                    // while the grid stays on screen.
                    if (ArtistsFragment.this.artists.size() == 0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        artistsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                }

                public void onResult(String responseSuccessCode, String unauthStatus, String resMsg, ArrayList<Artist> artists) {
                    // No activity means the fragment is detached; the result is ignored and no
                    // view is touched.
                    if (ArtistsFragment.this.getActivity() != null) {
                        // Codes are compared as strings: "1" is success, and an unauthStatus of
                        // "-1" opens an error dialog and leaves the list unchanged.
                        if (responseSuccessCode.equals("1")) {
                            if (unauthStatus.equals("-1")) {
                                ArtistsFragment.this.itemClickHandler.showError(ArtistsFragment.this.getString(R.string.error_unauth_access), resMsg);
                            } else if (artists.size() != 0) {
                                // The page advances only after results arrive.
                                ++ArtistsFragment.this.page;
                                ArtistsFragment.this.artists.addAll(artists);
                                ArtistsFragment.this.showArtists();
                            } else {
                                // An empty page ends paging; with earlier results still in the
                                // list, updateEmptyState keeps the grid visible.
                                ArtistsFragment.this.noMoreResults = true;
                                ArtistsFragment.this.errorMessage = ArtistsFragment.this.getString(R.string.err_no_artist_found);
                                ArtistsFragment.this.updateEmptyState();
                            }
                        } else {
                            // Any code other than "1" shows the server error layout when the list
                            // is empty.
                            ArtistsFragment.this.errorMessage = ArtistsFragment.this.getString(R.string.err_server);
                            ArtistsFragment.this.updateEmptyState();
                        }

                        // Runs for every result while attached, so error and empty cases also hide
                        // the spinner and free the load guard.
                        ArtistsFragment.this.progressBar.setVisibility(View.GONE);
                        ArtistsFragment.this.isLoading = false;
                    }

                }
            }, this.itemClickHandler.buildRequest("song_search", this.page, "", "", AppConfig.searchQuery, "artist", "", "", "", "", "", "", "", "", "", "", "", null))).execute();
        } else {
            this.errorMessage = this.getString(R.string.err_internet_not_conn);
            this.updateEmptyState();
            this.isLoading = false;
        }

    }

    /**
     * A first page after a search or initial load gets a new adapter; pages from scrolling only
     * notify the current one.
     */
    private void showArtists() {
        if (!this.isRefreshing) {
            this.artistAdapter = new ArtistAdapter(this.getActivity(), this.artists);
            this.artistsList.setAdapter(this.artistAdapter);
            this.updateEmptyState();
        } else {
            artistAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the grid when artists has items; otherwise it fills emptyContainer with the error
     * layout chosen by errorMessage.
     */
    public void updateEmptyState() {
        if (this.artists.size() > 0) {
            this.artistsList.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);
        } else {
            this.artistsList.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);
            // Removes the previous error view so repeated calls do not stack layouts.
            this.emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View detailemptyView = null;
            if (this.errorMessage.equals(this.getString(R.string.err_no_artist_found))) {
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
                    // Retry repeats the request with the current page, query and isRefreshing
                    // values.
                    ArtistsFragment.this.loadArtists();
                }
            });
            this.emptyContainer.addView(detailemptyView);
        }
    }



}
