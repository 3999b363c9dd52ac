/*
 * Shows one artist's albums, taken from the serializable "item" argument, in a paged two-column
 * grid under a header with the artist's name and an all-songs button. onCreateView reads the
 * artist, wires the header, the grid's tap and scroll listeners, and triggers the first
 * loadAlbums. Each non-empty page requested with the artist's id is appended to albums, advances
 * page and goes through showAlbums, while an empty page, a server failure or no network sets
 * errorMessage for updateEmptyState. The all-songs button and album taps both pass an optional
 * interstitial before clickHandler.navigate, and submitting a search hides this fragment behind an
 * AlbumsFragment2.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.prinodex.adapter.AlbumAdapter;
import com.prinodex.asynctask.AlbumLoader;
import com.prinodex.callback.PlayCallback;
import com.prinodex.callback.SongListCallback;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SongByCatActivity;
import com.prinodex.model.Album;
import com.prinodex.model.Artist;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.EndlessScrollListener;
import com.prinodex.utils.ItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistAlbumsFragment extends Fragment {

    /**
     * Holds at most one error layout, rebuilt by updateEmptyState, and is visible only while
     * albums is empty.
     */
    private FrameLayout emptyContainer;
    private RecyclerView albumList;
    private GridLayoutManager layoutManager;
    /**
     * Every album of the artist fetched so far, in page order; handed to the adapter when it is
     * created, and later pages are appended here and followed by notifyDataSetChanged.
     */
    private ArrayList<Album> albums;
    private AlbumAdapter adapter;
    /**
     * Runs navigation through the PlayCallback built in onCreateView, and also serves the network
     * check, the request building and the unauthorised-access error.
     */
    private AdAwareNavigator clickHandler;
    private CircularProgressBar progressBar;
    private TextView artistName;
    private LinearLayout allSongsButton;
    /**
     * Read from the arguments in onCreateView; the header text, the all-songs navigation and every
     * request depend on its name or id.
     */
    private Artist artist;
    /**
     * Next page to request; starts at 1 and is incremented only after a non-empty page arrives, so
     * an empty, failed or offline attempt leaves it at the same page.
     */
    private int page = 1;
    /**
     * reachedEnd turns true on the first empty page and blocks further scroll loads; isLoading is
     * set by the scroll listener and cleared by any result or by the offline branch; isLoadMore
     * switches showAlbums from creating the adapter to notifying it.
     */
    private Boolean reachedEnd = false, isLoadMore = false, isLoading = false;
    /**
     * Set before every updateEmptyState call that can reach the empty branch; its text is compared
     * with three string resources to choose a layout.
     */
    private String errorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_by_art, container, false);
        clickHandler = new AdAwareNavigator(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int pos, String cat) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                // cat chooses the target: "" opens the album at pos, and "all" opens every song of
                // the artist and ignores pos. Any other value starts the activity with no extras;
                // only these two are passed in this class.
                switch (cat) {
                    case "":
                        intent.putExtra("type", getString(R.string.albums));
                        // pos indexes the adapter, which exists once a first page has been shown
                        // and an album can be tapped.
                        intent.putExtra("id", adapter.getItem(pos).getId());
                        intent.putExtra("name", adapter.getItem(pos).getName());
                        break;
                    case "all":
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getName());
                        break;
                }
                startActivity(intent);
            }
        });
        albums = new ArrayList<>();
        // The arguments must hold an Artist under "item", since the header and every request read
        // it right away.
        artist = (Artist) getArguments().getSerializable("item");
        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        artistName = view.findViewById(R.id.tv_artist);
        allSongsButton = view.findViewById(R.id.ll_artist_all_songs);
        albumList = view.findViewById(R.id.rv_albums);
        //noinspection ConstantConditions
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position the adapter reports as footer gets the full span count of 2, each
                // album cell gets 1, so a footer after four albums takes a whole row of its own.
                return (adapter.isFooter(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
        // Stops the grid from dispatching nested scroll events to an enclosing scrolling parent.
        albumList.setNestedScrollingEnabled(false);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        // The header shows the artist's name as soon as the view is built, before any albums
        // arrive.
        artistName.setText(artist.getName());
        // Runs the same interstitial sequence as album taps, but always navigates with position 0
        // and cat "all"; the 0 is not read in the "all" case.
        allSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AdMob interstitial when enabled, otherwise the Audience Network one
                if (AppConfig.isAdmob) {
                    // Any exception in this branch is only printed, and the press then does not
                    // navigate.
                    try {
                        // If shouldShowInterstitial or adManager.a() returns false, the press
                        // navigates to all songs at once.
                        if (MainActivity.shouldShowInterstitial()) {
                            if (MainActivity.adManager.a()) {
                                MainActivity.adManager.b();
                                // Attached to the shared MainActivity.adManager; for this press,
                                // navigation happens only from c(), after
                                // MainActivity.showInterstitialAd.
                                MainActivity.adManager.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {

                                    }

                                    @Override
                                    public void b() {

                                    }

                                    @Override
                                    public void c() {
                                        MainActivity.showInterstitialAd();
                                        clickHandler.navigate(0, "all");
                                    }

                                    @Override
                                    public void d() {

                                    }

                                    @Override
                                    public void a() {

                                    }
                                });
                            } else {
                                clickHandler.navigate(0, "all");
                            }
                        } else {
                            clickHandler.navigate(0, "all");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An interstitial is used only if the shared one is already loaded and
                    // shouldShowInterstitial agrees; otherwise the press navigates at once.
                    if (MainActivity.interstitialAd.isAdLoaded()) {
                        if (MainActivity.shouldShowInterstitial()) {
                            MainActivity.interstitialAd.show();
                            // Attached to the shared MainActivity ad right after show; dismissing
                            // the ad is what leads to the all-songs screen.
                            MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Interstitial dismissed callback
                                    MainActivity.interstitialAd.loadAd();
                                    // The reload is requested before navigating, so a later press
                                    // or tap can pass the isAdLoaded check again.
                                    clickHandler.navigate(0, "all");
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                    // Ad error callback
                                }


                                @Override
                                public void onAdLoaded(Ad ad) {
                                    if (ad == MainActivity.interstitialAd) {
                                        // Interstitial ad is loaded and ready to be displayed
                                        System.out.println("Mirel_interstrialAd loaded. Click show to present!");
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
                            clickHandler.navigate(0, "all");
                        }
                    } else {
                        clickHandler.navigate(0, "all");
                    }
                }
            }
        });
        // Album taps follow the same ad sequence as the all-songs button, but navigate with the
        // tapped position and an empty category so the album branch of the switch is used.
        albumList.addOnItemTouchListener(new ItemClickListener(getActivity(),
                  new ItemClickListener.OnItemClickCallback() {
                      @Override
                      public void onItemClick(View v, final int position) {
                          // AdMob interstitial when enabled, otherwise the Audience Network one
                          if (AppConfig.isAdmob) {
                              // Any exception in this branch is only printed, and the tap then
                              // does not navigate.
                              try {
                                  // If shouldShowInterstitial or adManager.a() returns false, the
                                  // tap navigates immediately without an ad.
                                  if (MainActivity.shouldShowInterstitial()) {
                                      if (MainActivity.adManager.a()) {
                                          MainActivity.adManager.b();
                                          // For this tap, navigation happens only from c(), after
                                          // MainActivity.showInterstitialAd.
                                          MainActivity.adManager.setAdListener(new AdListener() {
                                              @Override
                                              public void onAdFailedToLoad(int errorCode) {

                                              }

                                              @Override
                                              public void b() {

                                              }

                                              @Override
                                              public void c() {
                                                  MainActivity.showInterstitialAd();
                                                  clickHandler.navigate(position, "");
                                              }

                                              @Override
                                              public void d() {

                                              }

                                              @Override
                                              public void a() {

                                              }
                                          });
                                      } else {
                                          clickHandler.navigate(position, "");
                                      }
                                  } else {
                                      clickHandler.navigate(position, "");
                                  }
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          } else {
                              // An interstitial is used only if the shared one is already loaded
                              // and shouldShowInterstitial agrees; otherwise the tap navigates at
                              // once.
                              if (MainActivity.interstitialAd.isAdLoaded()) {
                                  if (MainActivity.shouldShowInterstitial()) {
                                      MainActivity.interstitialAd.show();
                                      // Captures this tap's position, so the album opened after
                                      // dismissal is the one that was tapped.
                                      MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                                          @Override
                                          public void onInterstitialDisplayed(Ad ad) {
                                          }

                                          @Override
                                          public void onInterstitialDismissed(Ad ad) {
                                              // Interstitial dismissed callback
                                              MainActivity.interstitialAd.loadAd();
                                              // Reload first, so a later tap can pass the
                                              // isAdLoaded check again.
                                              clickHandler.navigate(position, "");
                                          }

                                          @Override
                                          public void onError(Ad ad, AdError adError) {

                                              // Ad error callback
                                          }


                                          @Override
                                          public void onAdLoaded(Ad ad) {
                                              if (ad == MainActivity.interstitialAd) {
                                                  // Interstitial ad is loaded and ready to be displayed
                                                  System.out.println("Mirel_interstrialAd loaded. Click show to present!");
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
                                      clickHandler.navigate(position, "");
                                  }
                              } else {
                                  clickHandler.navigate(position, "");
                              }
                          }
                      }
                  }));
        // The position passed to onLoadMore's page parameter is not used; the request always takes
        // the fragment's own page field.
        albumList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int total) {
                // Does nothing once reachedEnd is true, or while an earlier scroll-triggered load
                // is still pending.
                if (!reachedEnd && !isLoading) {
                    isLoading = true;
                    // Posted with zero delay through a Handler on the current (main) thread, so
                    // the load runs on a later turn of the message loop, outside the scroll
                    // callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once set, isLoadMore stays true, so every later successful page only
                            // notifies the existing adapter.
                            isLoadMore = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });
        // First page load; it does not set isLoading, so the scroll guard only covers requests the
        // scroll listener starts.
        loadAlbums();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu before inflating the search menu, so only this
        // fragment's search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView())
                  .setOnQueryTextListener(queryListener);
    }

    /**
     * The query reaches AlbumsFragment2 only through the static AppConfig.searchQuery, set here
     * before the transaction; the search is not limited to this artist by anything passed here.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded, so "old songs" becomes "old%20songs" and every other
            // character passes through unchanged.
            AppConfig.searchQuery = query.replace(" ", "%20");
            AlbumsFragment2 searchFragment = new AlbumsFragment2();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // This fragment is hidden, not removed, so the artist's loaded albums stay in place;
            // popping the back stack entry reverses both the add and the hide.
            transaction.hide(ArtistAlbumsFragment.this);
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default handling; no search runs
            // until submit.
            return false;
        }
    };

    /**
     * When the network is up, requests the current page with the artist_album_list action and the
     * artist's id; otherwise it goes straight to the no-internet empty state without a request.
     */
    private void loadAlbums() {
        if (clickHandler.isNetworkAvailable()) {
            new AlbumLoader(new SongListCallback() {
                @Override
                public void onStart() {
                    // The spinner and hidden grid appear only while nothing is loaded yet, so
                    // later pages load behind the visible grid and header.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String res, String code, String msg, ArrayList<Album> albums_) {
                    // Results that arrive after the fragment has detached are dropped, since
                    // getString needs an attached fragment.
                    if (getActivity() != null) {
                        // Any res other than "1" is shown as a server error; code "-1" raises the
                        // unauthorised-access error with the server's msg and leaves albums and
                        // page unchanged.
                        if (res.equals("1")) {
                            if (code.equals("-1")) {
                                clickHandler.showError(getString(R.string.error_unauth_access), msg);
                            } else {
                                // A non-empty page moves page from 2 to 3, for example, and is
                                // appended; an empty one marks the end of the artist's albums.
                                if (albums_.size() != 0) {
                                    page++;
                                    albums.addAll(albums_);
                                    showAlbums();
                                } else {
                                    reachedEnd = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        // Wrapped because adapter is still null when the artist's
                                        // first page comes back empty.
                                        adapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With albums already loaded this keeps the grid visible; with
                                    // none it shows the no-data layout under the header.
                                    updateEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs for every result, the unauthorised case included, so the spinner is
                        // hidden and scroll loading can resume.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            }, clickHandler.buildRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null))
                      .execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // Cleared so that a later scroll can try the same page again.
            isLoading = false;
        }
    }

    /**
     * The first successful page creates and attaches the adapter and settles the empty state;
     * pages requested from scrolling only notify it, since albums has already grown.
     */
    private void showAlbums() {
        if (!isLoadMore) {
            adapter = new AlbumAdapter(getActivity(), albums, true);
            albumList.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches between the grid and the error container by the size of albums; when empty, it
     * inflates the layout matching errorMessage, shows that text, and wires the retry button.
     */
    public void updateEmptyState() {
        if (albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed first, so repeated failures never stack layouts.
            emptyContainer.removeAllViews();
            //noinspection ConstantConditions
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = null;
            // The match is on resolved text, so a layout is chosen only when errorMessage equals
            // one of these three resources.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                //noinspection ConstantConditions
                convertView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                //noinspection ConstantConditions
                convertView = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                //noinspection ConstantConditions
                convertView = layoutInflater.inflate(R.layout.layout_err_server, null);
            }
            //noinspection ConstantConditions
            ((TextView) convertView.findViewById(R.id.tv_empty_msg))
                      .setText(errorMessage);
            //noinspection ConstantConditions
            convertView.findViewById(R.id.btn_empty_try)
                      .setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              // Retry calls loadAlbums for the same page and artist, since page
                              // only advances on success.
                              loadAlbums();
                          }
                      });
            emptyContainer.addView(convertView);
        }
    }
}
