/*
 * Shows the playlists from the repository in a two-column grid, lets the user create a playlist
 * through a dialog, and opens a tapped playlist in SongByOFFPlaylistActivity. onCreateView creates
 * the MediaRepository, fills the playlists list and hands that same list to PlaylistAdapter, so
 * every later reload clears and refills it in place before notifying the adapter. A tap may first
 * show an interstitial, depending on AppConfig.isAdmob and the ad state in MainActivity, and then
 * goes to AdAwareNavigator, whose PlayCallback starts the activity. The search menu filters the
 * adapter, and onResume and setUserVisibleHint reload once the views exist.
 */
package com.prinodex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.prinodex.adapter.PlaylistAdapter;
import com.prinodex.callback.ItemClickCallback;
import com.prinodex.callback.PlayCallback;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SongByOFFPlaylistActivity;
import com.prinodex.model.Playlist2;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.MediaRepository;

import java.util.ArrayList;

public class MyPlaylistFragment2 extends androidx.fragment.app.Fragment {

    /**
     * Opens the add-playlist dialog; the dialog's own add button is a separate local variable of
     * the same name inside showAddPlaylistDialog.
     */
    private Button addButton;
    private FrameLayout emptyContainer;
    private RecyclerView playlistView;
    private PlaylistAdapter adapter;
    /**
     * Built in onCreateView. Tap handling passes the position to its navigate call once any ad
     * step is done, and its PlayCallback opens the playlist screen with the adapter item at that
     * position.
     */
    private AdAwareNavigator songPlayer;
    /**
     * Given to the adapter when the adapter is built, and afterwards only cleared and refilled,
     * never reassigned, each time followed by notifyDataSetChanged.
     */
    private ArrayList<Playlist2> playlists;
    private SearchView searchView;


    /**
     * Created in onCreateView. Reloads elsewhere check that the adapter is not null, and the
     * adapter is built later in the same method, so the repository already exists when they run.
     */
    private MediaRepository repository;


    /**
     * False until the first onResume() call, so the first resume does not reload the list that onCreateView() has
     * just loaded.
     */
    private Boolean resumed=false;
    /**
     * Switches between the grid and the empty message based on playlists.size(). With zero
     * playlists it rebuilds the no-data layout, sets the playlist message and hides the retry
     * button. It uses getContext(), so it must run while the fragment is attached.
     */
    private void updateEmptyView() {

        if (this.playlists.size() > 0) {
            this.emptyContainer.setVisibility(View.GONE);
            this.playlistView.setVisibility(View.VISIBLE);
        } else {
            this.emptyContainer.setVisibility(View.VISIBLE);
            this.playlistView.setVisibility(View.GONE);
            // Removes the message added by an earlier call, so repeated calls leave a single copy
            // in the container.
            this.emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) layout.findViewById(R.id.tv_empty_msg))
                    .setText(getString(R.string.err_no_playlist_found));
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            this.emptyContainer.addView(layout);
        }
    }

    /**
     * Builds a dialog with no title bar, holding a name field, an add button and a close icon.
     * Only the add button creates a playlist, and it updates the list, the adapter and the empty
     * view before the dialog closes.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(
                getActivity().INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText nameEditText = (EditText) dialog
                .findViewById(R.id.et_dialog_addplay);
        ImageView closeImageView = (ImageView) dialog
                .findViewById(R.id.iv_addplay_close);
        Button addButton = (Button) dialog
                .findViewById(R.id.button_addplay_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only name does nothing and leaves the dialog open. The
                // check trims the text, but the untrimmed text is what gets passed to the
                // repository, so "  Rock " goes in with its spaces.
                if (!nameEditText.getText().toString().trim().isEmpty()) {
                    // The list that addPlaylist returns replaces the whole contents, so the grid
                    // shows exactly what the repository handed back.
                    playlists.clear();
                    playlists.addAll(repository.addPlaylist(
                            nameEditText.getText().toString(), false));
                    Toast.makeText(getActivity(),
                            getString(R.string.playlist_added), Toast.LENGTH_SHORT)
                            .show();
                    adapter.notifyDataSetChanged();
                    // Needed for the first playlist: the size goes from 0 to 1, and the empty
                    // message must give way to the grid.
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus the name field and bring up the keyboard once the dialog is shown
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                nameEditText.requestFocus();
                imm.showSoftInput(nameEditText, 0);
            }
        });
    }

    public static MyPlaylistFragment2 newInstance(int instance) {
        return new MyPlaylistFragment2();
    }



    // Reloads the playlists when the screen comes back; the first call only marks it as resumed
    @Override
    public void onResume() {
        // Reloads only when the first resume has already passed and the views exist. For example,
        // coming back from SongByOFFPlaylistActivity refills the grid from the repository.
        if(resumed && adapter != null) {
            playlists.clear();
            playlists.addAll(repository.getPlaylists(false));
            adapter.notifyDataSetChanged();
        } else {
            this.resumed = true;
        }
        super.onResume();
    }

    /**
     * Sets up in a fixed order: the repository first because the list load needs it, then the list
     * before the adapter that holds it, and the adapter before setAdapter and updateEmptyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        this.repository = new MediaRepository(getActivity());
        songPlayer = new AdAwareNavigator(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String sourceName) {
                Intent i = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                // Passes the tapped Playlist2 itself under the key "item".
                i.putExtra("item", adapter.getItem(position));
                startActivity(i);
            }
        });
        playlists = new ArrayList<Playlist2>();
        playlists.addAll(repository.getPlaylists(false));

        addButton = (Button) rootView.findViewById(R.id.button_add_myplaylist);
        emptyContainer =    (FrameLayout)rootView.findViewById(R.id.fl_empty);
        playlistView = (RecyclerView) rootView.findViewById(R.id.rv_myplaylist);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistView.setLayoutManager(mLayoutManager);
        playlistView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        playlistView.setHasFixedSize(true);
        playlistView.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });
        adapter = new PlaylistAdapter(this.getActivity(), playlists,
                new ItemClickCallback() {
                    // Each time the adapter calls onStart, the empty view is checked again against
                    // the current list.
                    @Override
                    public void onStart() {
                         updateEmptyView();
                    }

                    // Shows an interstitial first when one is ready and opens the item after it closes
                    @Override
                    public void onItemClick(int p) {
                        // There are two ad paths: MainActivity.adManager when AppConfig.isAdmob is
                        // set, otherwise the Facebook interstitial. On the first path, if
                        // shouldShowInterstitial() and adManager.a() are both true, nothing opens
                        // now and navigation waits for the listener's c(). If either is false, the
                        // playlist opens at once.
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
                                            // shows the interstitial through MainActivity and then
                                            // opens the tapped playlist.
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
                            // Both conditions must hold. If the ad is not loaded or
                            // shouldShowInterstitial() returns false, the else branch opens the
                            // playlist immediately.
                            if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                                MainActivity.interstitialAd.show();
                                MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) { }
                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // Starts loading the next ad before navigating, so the
                                        // shared MainActivity.interstitialAd may be ready for a
                                        // later tap.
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
                }
                ,false);

        playlistView.setAdapter(adapter);
        updateEmptyView();

        setHasOptionsMenu(true);
        return rootView;
    }
    /**
     * Filters the adapter on every text change while the search view is expanded; submitting is
     * left to the SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String s) {
                    // Skips filtering before onCreateView has built the adapter, and while the
                    // search view is collapsed.
                    if(MyPlaylistFragment2.this.adapter != null) {
                        if(!searchView.isIconified()) {
                            MyPlaylistFragment2.this.adapter.getFilter().filter(s);
                            MyPlaylistFragment2.this.adapter.notifyDataSetChanged();
                        }
                    }
                    return true;
                }
            };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before inflating, so only the search item from
        // menu_search is present.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),9);

        // The listener is attached only here, so searching works only after the menu has been
        // created.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refills from the repository each time the page becomes visible, but only once
        // onCreateView has created the adapter; earlier calls just pass on to super.
        if(isVisibleToUser && adapter != null) {
            playlists.clear();
            playlists.addAll(repository.getPlaylists(false));
            adapter.notifyDataSetChanged();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


}
