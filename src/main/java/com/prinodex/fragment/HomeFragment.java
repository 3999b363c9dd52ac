/*
 * Builds the home screen of the music app: a banner pager plus horizontal rows of trending songs,
 * recent songs, artists and albums. The rows are filled from one "home" request sent through
 * HomeLoader and from the local MediaRepository. onCreateView wires the views and tap handling,
 * then calls loadHome, whose callback fills the lists, attaches adapters and sets which sections
 * show, or shows a retry panel on failure or when there is no network. Item taps are passed to
 * playbackHelper.openItem with a position and a type string, and the PlayCallback given to that
 * helper dispatches on the same strings. Song types rewrite the shared AppConfig play queue and
 * start PlayerService, artists push ArtistAlbumsFragment, and albums and banners open
 * SongByCatActivity. Before an item opens, a tap may first show an interstitial through static
 * MainActivity state, with the AdMob path when AppConfig.isAdmob is set and the Facebook path
 * otherwise.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.prinodex.adapter.AlbumListAdapter;
import com.prinodex.adapter.ArtistListAdapter;
import com.prinodex.adapter.BannerAdapter;
import com.prinodex.adapter.SongListAdapter;
import com.prinodex.asynctask.HomeLoader;
import com.prinodex.callback.ItemClickCallback;
import com.prinodex.callback.PlayCallback;
import com.prinodex.callback.SearchResultCallback;
import com.prinodex.djsongshindi.BaseActivity;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.PlayerService;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SongByCatActivity;
import com.prinodex.model.Album;
import com.prinodex.model.Artist;
import com.prinodex.model.Artist2;
import com.prinodex.model.Song;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.ItemClickListener;
import com.prinodex.utils.MediaRepository;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Owns the home lists. The same list objects are given to the adapters and are read again by
 * position in onPlay, so a row position and a list index refer to the same entry.
 */
public class HomeFragment extends Fragment {
    /**
     * Songs read from the local repository for the recent row. Playing a recent row copies this
     * whole list into AppConfig.playQueue.
     */
    private ArrayList<Song> recentSongs;
    private ArrayList<Artist> artistList;
    /**
     * Banner entries from the server. Each supplies an id, a name and song data that are forwarded
     * to SongByCatActivity on tap.
     */
    private ArrayList<Artist2> bannerList;
    private ArrayList<Album> albumList;
    /**
     * Trending songs from the server. Playing a trending row copies this list into the shared
     * queue under category "trend", and it also seeds an empty queue after a load.
     */
    private ArrayList<Song> trendingSongs;
    /**
     * Adapters are created anew on each successful load and attached to their pager or row at that
     * point.
     */
    private BannerAdapter bannerAdapter;
    private ArtistListAdapter artistAdapter;
    private AlbumListAdapter albumAdapter;
    private SongListAdapter trendingAdapter, recentAdapter;
    private MediaRepository songRepository;
    private EnchantedViewPager bannerPager;
    private RecyclerView songsRecycler, artistRecycler, albumsRecycler, recentRecycler;
    /**
     * Spinner shown by the loader callback's onStart and hidden again on every outcome: success,
     * server failure or offline.
     */
    private CircularProgressBar progressBar;
    /**
     * homeLayout wraps all the rows and is shown only after a successful load. The other layouts
     * are per-section wrappers switched by updateSectionVisibility.
     */
    private LinearLayout homeLayout, trendingLayout, artistLayout, recentLayout, albumLayout;
    private TextView artistAllText, songsAllText, albumsAllText, recentAllText;
    /**
     * Holds the inflated retry layout. loadHome writes the message into its tv_empty_msg view and
     * makes it visible on a failed or offline load.
     */
    private FrameLayout emptyContainer;
    /**
     * Text most recently chosen for the retry view. It is set on offline, on server failure, and
     * to a different string on success.
     */
    private String errorMessage;
    /**
     * Last queue category chosen in onPlay, either "trend" or "recent". It is compared with
     * AppConfig.queueCategory to decide whether the shared queue is rebuilt, and it starts out
     * empty.
     */
    private String category = "";
    /**
     * Must exist before loadHome runs, because loadHome asks it for the network state, the request
     * and the banner ads.
     */
    private AdAwareNavigator playbackHelper;
    /**
     * Two banner ad slots. Both receive a banner after every home result.
     */
    private LinearLayout adContainer,adContainerTwo;

    /**
     * Order matters here. The helper is built first, the lists are created empty, and every view
     * that loadHome's callback touches is looked up before loadHome is called near the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the search
        // action never appears.
        setHasOptionsMenu(true);
        // Turns a position and a type string into an action. The position indexes the list that
        // matches the type; for example, type artist with position 2 reads artistList.get(2).
        playbackHelper = new AdAwareNavigator(getActivity(),new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                Intent intent;
                // Types are matched with equals against the localized resource text, so callers
                // must pass getString of the same resource.
                if (type.equals(getString(R.string.songs))) {
                    // Set before the service is started, so the request is already recorded when
                    // PlayerService receives the intent.
                    AppConfig.playRequested = true;
                    category = "trend";
                    // The trending queue is rebuilt only when the queue currently belongs to
                    // another category. A second trending tap keeps the queue and only moves
                    // playPosition. Example: queueCategory "recent" leads to the queue being
                    // cleared, refilled from trendingSongs, tagged "trend" and marked with
                    // queueChanged.
                    if (!AppConfig.queueCategory.equals(category)) {
                        AppConfig.playQueue.clear();
                        AppConfig.playQueue.addAll(trendingSongs);
                        AppConfig.queueCategory=category;
                        AppConfig.queueChanged=true;
                    }
                    // playPosition indexes into AppConfig.playQueue, which holds the section's
                    // list in the same order as the adapter. The position from the row therefore
                    // selects the matching song.
                    AppConfig.playPosition = position;
                    // The intent carries no extras, so the queue and position reach the service
                    // only through the static AppConfig fields. Those fields must be written
                    // before startService.
                    intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    return;
                } else if (type.equals(getString(R.string.recent))) {
                    category = "recent";
                    AppConfig.playRequested = true;
                    // a recent row loaded since (other songs or order) replaces the queue too
                    if (!AppConfig.queueCategory.equals(category) || !AppConfig.playQueue.equals(recentSongs)) {
                        AppConfig.playQueue.clear();
                        AppConfig.playQueue.addAll(recentSongs);
                        AppConfig.queueCategory=category;
                        AppConfig.queueChanged=true;
                    }
                    AppConfig.playPosition = position;
                    intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    return;
                } else if (type.equals(getString(R.string.artist))) {
                    // Artist taps stay inside the activity. The chosen Artist is serialized into
                    // the arguments under "item", and ArtistAlbumsFragment is added on top, tagged
                    // and back-stacked with the albums string so Back returns here.
                    ArtistAlbumsFragment frag = new ArtistAlbumsFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("item", artistList.get(position));
                    frag.setArguments(b);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment at index getBackStackEntryCount() in the manager's list.
                    // With one root fragment and one added fragment per back-stack entry, that
                    // index is the one currently on top.
                    fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    fragmentTransaction.add(R.id.fragment, frag, getString(R.string.albums));
                    fragmentTransaction.addToBackStack(getString(R.string.albums));
                    fragmentTransaction.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                    return;

                } else if (type.equals(getString(R.string.albums))) {
                    // Album and banner taps leave for SongByCatActivity. These two branches fall
                    // through to the shared startActivity below instead of returning.
                    intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    // The receiving activity learns the kind of list from "type" and which entry
                    // was chosen from "id" and "name".
                    intent.putExtra("id", albumList.get(position).getId());
                    intent.putExtra("name", albumList.get(position).getName());
                } else if (type.equals(getString(R.string.banner))) {
                    intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", bannerList.get(position).getId());
                    intent.putExtra("name", bannerList.get(position).getName());
                    // Banners alone also forward their song data under "songs".
                    intent.putExtra("songs", bannerList.get(position).getSongs());
                } else {
                    // A type string matching none of the resources does nothing.
                    return;
                }
                startActivity(intent);
                return;
            }
        });
        // Local store that supplies the recent row after a successful server load.
        songRepository = new MediaRepository(getActivity());
        adContainer = (LinearLayout) view.findViewById(R.id.ll_adView);
        adContainerTwo = (LinearLayout) view.findViewById(R.id.ll_adView2);
        // Lists start empty on every view creation. loadHome's callback only appends to them.
        recentSongs = new ArrayList<>();
        artistList = new ArrayList<>();
        bannerList = new ArrayList<>();
        albumList = new ArrayList<>();
        trendingSongs = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        // The offline layout is inflated without a parent and then added to the empty container,
        // which stays hidden until an offline or failed load.
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(v);
        // The retry button reruns the whole load. The retry view is shown only after a failed or
        // offline load, which adds nothing to the lists, so a retry starts from empty lists.
        v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHome();
            }
        });
        bannerPager = (EnchantedViewPager) view.findViewById(R.id.viewPager_home);
        bannerPager.g();
        bannerPager.f();
        artistRecycler = (RecyclerView) view.findViewById(R.id.rv_home_artist);
        // All four rows scroll horizontally. Each row gets its own LinearLayoutManager because a
        // layout manager can be attached to only one RecyclerView.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistRecycler.setLayoutManager(layoutManager2);
        artistRecycler.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes never alter its own size, so item updates do
        // not force the parent to lay it out again.
        artistRecycler.setHasFixedSize(true);
        albumsRecycler = (RecyclerView) view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(layoutManager4);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);
        songsRecycler = (RecyclerView) view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(layoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);
        recentRecycler = (RecyclerView) view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(layoutManager3);
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        recentRecycler.setHasFixedSize(true);
        homeLayout = (LinearLayout) view.findViewById(R.id.ll_home);
        trendingLayout = (LinearLayout) view.findViewById(R.id.ll_trending);
        artistLayout = (LinearLayout) view.findViewById(R.id.ll_artist);
        albumLayout = (LinearLayout) view.findViewById(R.id.ll_albums);
        recentLayout = (LinearLayout) view.findViewById(R.id.ll_recent);
        artistAllText = (TextView) view.findViewById(R.id.tv_home_artist_all);
        songsAllText = (TextView) view.findViewById(R.id.tv_home_songs_all);
        albumsAllText = (TextView) view.findViewById(R.id.tv_home_albums_all);
        recentAllText = (TextView) view.findViewById(R.id.tv_home_recent_all);
        // Starts the first load. The tap listeners below are attached in the same call and are
        // used only once rows exist.
        loadHome();
        // Artist and album rows receive taps from an ItemClickListener touch listener, because
        // their adapters are built without a click callback. Unlike song taps, these taps do not
        // check the network first.
        artistRecycler.addOnItemTouchListener(new ItemClickListener(getActivity(), new ItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Ad gate, repeated in all four row handlers. With AdMob configured, if
                // MainActivity allows an interstitial and adManager.a() returns true,
                // adManager.b() is called and the item opens only from the listener's c(). In
                // every other case the item opens at once.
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
                                    public void onAdFailedToLoad(int i) {
                                    }

                                    @Override
                                    public void b() {
                                    }

                                    @Override
                                    public void c() {
                                        MainActivity.showInterstitialAd();
                                        // Both the interstitial and the item opening run inside
                                        // c(), so the tap has no effect until the ad manager calls
                                        // that method. The captured position is used only then.
                                        playbackHelper.openItem(position, getString(R.string.artist));
                                    }

                                    @Override
                                    public void d() {
                                    }
                                });
                            } else {
                                playbackHelper.openItem(position, getString(R.string.artist));
                            }
                        } else {
                            playbackHelper.openItem(position, getString(R.string.artist));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Facebook path. When a loaded interstitial may be shown, it is shown and the
                    // item opens only on dismissal; otherwise the item opens at once.
                    if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                        MainActivity.interstitialAd.show();
                        MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                MainActivity.interstitialAd.loadAd();
                                // Runs after the ad closes. Loading the next ad starts first, and
                                // then the artist at the tapped position opens.
                                playbackHelper.openItem(position, getString(R.string.artist));
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                if (ad == MainActivity.interstitialAd) {
                                    System.out.println("Tavi_interstrialAd loaded. Click show to present!");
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
                        playbackHelper.openItem(position, getString(R.string.artist));
                    }
                }
            }
        }));

        // Same ad gate as the artist row. The album at the tapped position is passed on, and
        // onPlay sends it to SongByCatActivity.
        albumsRecycler.addOnItemTouchListener(new ItemClickListener(getActivity(), new ItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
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
                                    public void onAdFailedToLoad(int i) {
                                    }

                                    @Override
                                    public void b() {
                                    }

                                    @Override
                                    public void c() {
                                        MainActivity.showInterstitialAd();
                                        playbackHelper.openItem(position, getString(R.string.albums));

                                    }

                                    @Override
                                    public void d() {
                                    }
                                });
                            } else {
                                playbackHelper.openItem(position, getString(R.string.albums));
                            }
                        } else {
                            playbackHelper.openItem(position, getString(R.string.albums));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                        MainActivity.interstitialAd.show();

                        MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                MainActivity.interstitialAd.loadAd();
                                playbackHelper.openItem(position, getString(R.string.albums));
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                if (ad == MainActivity.interstitialAd) {
                                    System.out.println("Tavi_interstrialAd loaded. Click show to present!");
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
                        playbackHelper.openItem(position, getString(R.string.albums));
                    }
                }
            }
        }));

        // The "see all" links skip the ad gate. They push full-list fragments with the same
        // hide-top, add and back-stack pattern, each tagged with its title string.
        artistAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArtistFragment frag = new ArtistFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, frag, getString(R.string.artist));
                fragmentTransaction.addToBackStack(getString(R.string.artist));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        albumsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumsFragment frag = new AlbumsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, frag, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        songsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Added without arguments and tagged with the all_songs string. The same string
                // also becomes the back-stack name and the bar title.
                SongByCatFragment frag = new SongByCatFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, frag, getString(R.string.all_songs));
                fragmentTransaction.addToBackStack(getString(R.string.all_songs));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });

        recentAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Recent "see all" switches DashboardFragment's static tab selector to index 1
                    // instead of pushing a fragment. Any exception, including one from an unset
                    // selector, is printed and ignored.
                    DashboardFragment.tabSelector.setCurrentItem(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Fetches the home payload when the helper reports a network. Otherwise it shows the offline
     * message at once and sends no request.
     */
    private void loadHome() {
        if (playbackHelper.isNetworkAvailable()) {
            // The callback's onStart puts the screen into a loading state and onResult fills it.
            // The request is built by the helper from "home", 0, empty strings and null.
            new HomeLoader(new SearchResultCallback() {
                @Override
                public void onStart() {
                    // Hides both the content and the retry view so only the spinner shows,
                    // including during a retry.
                    emptyContainer.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String success, ArrayList<Artist2> banners, ArrayList<Album> recentAlbums, ArrayList<Artist> popularArtists, ArrayList<Song> popularSongs) {
                    // A result that arrives after the fragment has left its activity skips all
                    // list and view work, because getString and the activity casts need an
                    // attached fragment.
                    if (getActivity() != null) {
                        // Success is the literal string "1". Any other value, such as "0", takes
                        // the server error branch.
                        if (success.equals("1")) {
                            // The lists are appended to, never cleared. They are empty here,
                            // because this branch is the only place that fills them.
                            bannerList.addAll(banners);
                            albumList.addAll(recentAlbums);
                            artistList.addAll(popularArtists);
                            trendingSongs.addAll(popularSongs);
                            // The recent row comes from the local repository, not the server
                            // payload, and is read only after a successful response.
                            recentSongs.addAll(songRepository.getRecentSongs(true, "15"));
                            // Seeds the shared queue with the trending songs only when nothing is
                            // queued yet, and marks the first one current in the BaseActivity host
                            // under "home". An existing queue is left alone, and an empty trending
                            // list leaves the queue empty.
                            if (AppConfig.playQueue.size() == 0) {
                                if (popularSongs.size() > 0) {
                                    AppConfig.playQueue.addAll(popularSongs);
                                    ((BaseActivity)getActivity()).setCurrentSong(AppConfig.playQueue.get(0),"home");
                                }
                            }
                            // Section visibility is decided from the list sizes before the
                            // adapters are attached.
                            updateSectionVisibility();
                            bannerAdapter = new BannerAdapter(getActivity(), bannerList);
                            bannerPager.setAdapter(bannerAdapter);
                            // With three or more banners the pager starts on the second page, so
                            // pages exist on both sides of it. For example, 3 banners start at 1
                            // with neighbours 0 and 2. With one or two banners it stays on page 0.
                            if (bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }
                            // Artist and album adapters receive only their lists. Their taps
                            // arrive through the touch listeners set in onCreateView.
                            artistAdapter = new ArtistListAdapter(artistList);
                            artistRecycler.setAdapter(artistAdapter);
                            // Song rows have their own click callback. It checks the network first
                            // and shows a short toast instead of playing when offline.
                            trendingAdapter = new SongListAdapter(getActivity(), trendingSongs, new ItemClickCallback() {
                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
                                        // Same AdMob or Facebook interstitial gate as the artist
                                        // row. The type is songs, so onPlay fills the queue from
                                        // trendingSongs and starts PlayerService.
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
                                                            public void onAdFailedToLoad(int i) {
                                                            }

                                                            @Override
                                                            public void b() {
                                                            }

                                                            @Override
                                                            public void c() {
                                                                MainActivity.showInterstitialAd();
                                                                playbackHelper.openItem(position, getString(R.string.songs));
                                                            }

                                                            @Override
                                                            public void d() {
                                                            }
                                                        });
                                                    }else {
                                                        playbackHelper.openItem(position, getString(R.string.songs));

                                                    }
                                                }else {
                                                    playbackHelper.openItem(position, getString(R.string.songs));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                                                MainActivity.interstitialAd.show();
                                                MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                                                    @Override
                                                    public void onInterstitialDisplayed(Ad ad) {
                                                        // Interstitial displayed callback
                                                    }

                                                    @Override
                                                    public void onInterstitialDismissed(Ad ad) {
                                                        // Interstitial dismissed callback
                                                        MainActivity.interstitialAd.loadAd();
                                                        playbackHelper.openItem(position, getString(R.string.songs));
                                                    }

                                                    @Override
                                                    public void onError(Ad ad, AdError adError) {
                                                        // Ad error callback

                                                    }

                                                    @Override
                                                    public void onAdLoaded(Ad ad) {
                                                        // Interstitial ad is loaded and ready to be displayed
                                                        if (ad == MainActivity.interstitialAd) {
                                                            System.out.println("Tavi_interstrialAd loaded. Click show to present!");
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
                                            }else {
                                                playbackHelper.openItem(position, getString(R.string.songs));
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onStart() {

                                }
                            });
                            songsRecycler.setAdapter(trendingAdapter);
                            // Mirrors the trending row with the recent type, so onPlay plays from
                            // recentSongs and also compares the queue contents before rebuilding
                            // it.
                            recentAdapter = new SongListAdapter(getActivity(), recentSongs, new ItemClickCallback() {
                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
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
                                                            public void onAdFailedToLoad(int i) {
                                                            }

                                                            @Override
                                                            public void b() {
                                                            }

                                                            @Override
                                                            public void c() {
                                                                MainActivity.showInterstitialAd();
                                                                playbackHelper.openItem(position, getString(R.string.recent));
                                                            }

                                                            @Override
                                                            public void d() {
                                                            }
                                                        });
                                                    }else{
                                                        playbackHelper.openItem(position, getString(R.string.recent));
                                                    }
                                                } else {
                                                    playbackHelper.openItem(position, getString(R.string.recent));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            if (MainActivity.interstitialAd.isAdLoaded() && MainActivity.shouldShowInterstitial()) {
                                                MainActivity.interstitialAd.show();

                                                MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                                                    @Override
                                                    public void onInterstitialDisplayed(Ad ad) {
                                                        // Interstitial displayed callback
                                                    }

                                                    @Override
                                                    public void onInterstitialDismissed(Ad ad) {
                                                        // Interstitial dismissed callback
                                                        MainActivity.interstitialAd.loadAd();
                                                        playbackHelper.openItem(position, getString(R.string.recent));
                                                    }

                                                    @Override
                                                    public void onError(Ad ad, AdError adError) {
                                                        // Ad error callback

                                                    }

                                                    @Override
                                                    public void onAdLoaded(Ad ad) {
                                                        // Interstitial ad is loaded and ready to be displayed
                                                        if (ad == MainActivity.interstitialAd) {
                                                            System.out.println("Tavi_interstrialAd loaded. Click show to present!");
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
                                                playbackHelper.openItem(position, getString(R.string.recent));
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onStart() {

                                }
                            });
                            recentRecycler.setAdapter(recentAdapter);
                            albumAdapter = new AlbumListAdapter(albumList);
                            albumsRecycler.setAdapter(albumAdapter);
                            // Content becomes visible only here, after every adapter is attached.
                            homeLayout.setVisibility(View.VISIBLE);

                            errorMessage = getString(R.string.err_no_artist_found);
                            System.out.println("Tavi_banner_r" + AppConfig.isAdmob);
                            // A pending interstitial is prepared after a successful load.
                            // interstitialReady is cleared on both paths, so later loads skip this
                            // step until the flag is set true again.
                            if (AppConfig.isAdmob) {
                                // The AdMob branch runs only when adManager.a() returns false. It
                                // calls adManager.a with the configured ad id, registers a
                                // listener whose c() calls showInterstitialAd, and also calls
                                // showInterstitialAd immediately.
                                if (!MainActivity.adManager.a()) {
                                    System.out.println("Tavi_admob_load" + MainActivity.interstitialReady);
                                    if (MainActivity.interstitialReady) {
                                        MainActivity.adManager.a(AppConfig.interstitialAdId);
                                        MainActivity.adManager.a(new AdListener() {
                                            @Override
                                            public void c() {
                                                MainActivity.showInterstitialAd();
                                            }
                                        });
                                        MainActivity.showInterstitialAd();
                                        MainActivity.interstitialReady = false;
                                    }
                                }
                            } else {
                                // The Facebook branch destroys and nulls any earlier instance
                                // before creating a new one for the configured id. Its listener
                                // starts loading the next ad whenever one is dismissed.
                                if (MainActivity.interstitialReady) {
                                    if (MainActivity.interstitialAd != null) {
                                        MainActivity.interstitialAd.destroy();
                                        MainActivity.interstitialAd = null;
                                    }
                                    MainActivity.interstitialAd = new InterstitialAd(getActivity(), AppConfig.interstitialAdId);
                                    MainActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {
                                            // Interstitial displayed callback
                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            // Interstitial dismissed callback
                                            MainActivity.interstitialAd.loadAd();
                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            // Ad error callback
                                            if (ad == MainActivity.interstitialAd) {
                                                System.out.println("Tavi_interstrialInterstitial ad failed to load: " + adError.getErrorMessage());
                                            }
                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                            // Interstitial ad is loaded and ready to be displayed
                                            if (ad == MainActivity.interstitialAd) {
                                                System.out.println("Tavi_interstrialAd loaded. Click show to present!");
                                            }
                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {
                                            // Ad clicked callback
                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {
                                            // Ad impression logged callback
                                            System.out.println("Tavi_interstrial_onLoggingImpression");
                                        }
                                    });
                                    // Loading starts here. A row tap shows the ad later, once
                                    // isAdLoaded reports true.
                                    MainActivity.interstitialAd.loadAd();
                                    MainActivity.interstitialReady = false;
                                }
                            }
                            if (AppConfig.isInterstitialOn) {

                            }
                            System.out.println("Tavi_inter_r" + AppConfig.isInterstitialOn);
                        } else {
                            // Server failure puts the error text into the retry view and shows it.
                            // The lists stay empty and homeLayout stays hidden.
                            errorMessage = getString(R.string.err_server);
                            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // The progress bar is hidden for both success and server failure. On
                        // failure homeLayout stays hidden, as set in onStart, and the retry view shows.
                        progressBar.setVisibility(View.GONE);
                    }
                    // Both banner slots are filled after every result, on success or failure, and
                    // outside the attached check.
                    playbackHelper.showBannerAd(adContainer);
                    playbackHelper.showBannerAd(adContainerTwo);
                }
            }, playbackHelper.buildRequest("home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",null)).execute();
        } else {
            // Offline case: no request is made, the retry view shows the no-connection text, and
            // the spinner is hidden.
            errorMessage = getString(R.string.err_internet_not_conn);
            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides each row from its list size. The recent row needs at least 3 songs, so 2 hide
     * it and 3 show it, while the other rows need at least 1. The banner pager has no rule here.
     */
    private void updateSectionVisibility() {
        if (recentSongs.size() < 3) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }
        if (trendingSongs.size() == 0) {
            trendingLayout.setVisibility(View.GONE);
        } else {
            trendingLayout.setVisibility(View.VISIBLE);
        }
        if (artistList.size() == 0) {
            artistLayout.setVisibility(View.GONE);
        } else {
            artistLayout.setVisibility(View.VISIBLE);
        }
        if (albumList.size() == 0) {
            albumLayout.setVisibility(View.GONE);
        } else {
            albumLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Search reacts only to submit. Text changes return false and do nothing, and each submit
     * pushes a new SearchFragment.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query travels through static AppConfig.searchQuery rather than fragment
            // arguments, with each space replaced by %20. For example, "love songs" becomes
            // "love%20songs", and other characters pass unchanged.
            AppConfig.searchQuery = query.replace(" ", "%20");
            SearchFragment frag=new SearchFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Unlike the row handlers, this hides the fragment found by the home tag rather than
            // the one at the back-stack index, so it relies on this fragment having been added
            // under that tag.
            Fragment f = fragmentManager.findFragmentByTag(getString(R.string.home));
            fragmentTransaction.hide(f);
            fragmentTransaction.add(R.id.fragment, frag, getString(R.string.search));
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };
    /**
     * Rebuilds the menu each time. Clearing first removes items placed earlier by the host or by
     * other fragments before the search menu is inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // Flag 9 combines SHOW_AS_ACTION_IF_ROOM (1) and SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW (8).
        // The icon sits in the bar when there is space and expands into the search field on tap.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        // The cast requires menu_search to declare the appcompat SearchView as the action view of
        // its menu_search item.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }
}
