/*
 * Builds a three-column grid of artists fetched from the server with ArtistSearchTask, one page
 * per request. Requests start when the view is created and then come from the endless-scroll
 * listener. The loading flag lets only one request run at a time, and reachedEnd stops them once
 * an empty page arrives. Error and no-data views are shown only while the list is still empty, so
 * once artists are listed, later failures leave them in place. A tap goes through the navigator,
 * whose callback hides this fragment and adds an ArtistAlbumsFragment for the chosen artist onto
 * the back stack.
 */
package com.prinodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.adapter.ArtistAdapter;
import com.prinodex.asynctask.ArtistSearchTask;
import com.prinodex.callback.PlaylistCallback;
import com.prinodex.djsongshindi.R;
import com.prinodex.model.Artist;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.EndlessScrollListener;
import com.prinodex.utils.ItemClickListener;

import java.util.ArrayList;

/**
 * All the server's artists, page by page in a grid; a tap opens that artist's albums.
 */
public class ArtistFragment extends Fragment {
    private RecyclerView artistList;
    private View progressBar;
    private FrameLayout emptyLayout;
    private final ArrayList<Artist> artists = new ArrayList<>();
    private ArtistAdapter adapter;
    private AdAwareNavigator navigator;
    /**
     * The next page to request; it rises only when a page with artists arrives, so a failed page
     * is requested again.
     */
    private int page = 1;
    /**
     * loading blocks a second scroll request while one is in flight; reachedEnd stops scroll
     * requests for good after an empty page.
     */
    private boolean reachedEnd = false, loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        // The callback ignores its second argument and opens the artist at the position it
        // receives.
        navigator = new AdAwareNavigator(getActivity(), (position, from) -> openArtist(position));
        emptyLayout = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_cat);
        artistList = view.findViewById(R.id.rv_cat);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(layoutManager);
        adapter = new ArtistAdapter(getActivity(), artists);
        artistList.setAdapter(adapter);
        artistList.addOnItemTouchListener(new ItemClickListener(getActivity(), new ItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                navigator.openItem(position, "");
            }
        }));
        artistList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int next, int total) {
                if (!reachedEnd && !loading) {
                    loadArtists();
                }
            }
        });
        loadArtists();
        return view;
    }

    private void loadArtists() {
        if (!navigator.isNetworkAvailable()) {
            // When offline with artists already listed, the grid stays and the request is simply
            // skipped.
            if (artists.isEmpty()) {
                SearchSongsFragment.showEmpty(emptyLayout, artistList, R.layout.layout_err_internet, getString(R.string.err_internet_not_conn), v -> loadArtists());
            }
            return;
        }
        // Set before the task starts and cleared first thing in onResult, even when the fragment
        // has been detached.
        loading = true;
        new ArtistSearchTask(new PlaylistCallback() {
            @Override
            public void onStart() {
                if (artists.isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                    artistList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<Artist> artistPage) {
                loading = false;
                // A fragment that is no longer attached has no views to update, so the result is
                // dropped after the flag is cleared.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (!result.equals("1")) {
                    if (artists.isEmpty()) {
                        SearchSongsFragment.showEmpty(emptyLayout, artistList, R.layout.layout_err_server, getString(R.string.err_server), v -> loadArtists());
                    }
                } else if (success.equals("-1")) {
                    // An unauthorized answer is reported through the navigator whatever the list
                    // holds.
                    navigator.showError(getString(R.string.error_unauth_access), message);
                } else if (artistPage.isEmpty()) {
                    // An empty first page shows the no-data view; an empty later page only ends
                    // scroll loading.
                    reachedEnd = true;
                    if (artists.isEmpty()) {
                        SearchSongsFragment.showEmpty(emptyLayout, artistList, R.layout.layout_err_nodata, getString(R.string.err_no_artist_found), v -> loadArtists());
                    }
                } else {
                    page++;
                    artists.addAll(artistPage);
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                    artistList.setVisibility(View.VISIBLE);
                }
            }
        }, navigator.buildRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * shows the albums of the artist at position over this screen; Back returns here
     */
    private void openArtist(int position) {
        ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();
        Bundle args = new Bundle();
        // position indexes artists, the same list the adapter shows.
        args.putSerializable("item", artists.get(position));
        fragment.setArguments(args);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hiding instead of replacing keeps this fragment's grid and loaded pages for when Back
        // returns.
        transaction.hide(this);
        transaction.add(R.id.fragment, fragment, getString(R.string.albums));
        transaction.addToBackStack(getString(R.string.albums));
        transaction.commit();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
    }
}
