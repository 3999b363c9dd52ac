/*
 * Exercises the catalogue screens end to end against the local content server. Each test starts
 * MainActivity or SongByCatActivity, opens a screen through the drawer, a search or showFragment,
 * drains the main looper, and checks row texts, adapter counts, the activity or service a tap
 * starts, and the empty view's message. Server failures come from pointing AppConfig.serverUrl at
 * CLOSED_PORT and lost connectivity from offline(); a test restores them itself when later steps
 * need the server again.
 */
package com.prinodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.PlayerService;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SongByCatActivity;
import com.prinodex.fragment.AlbumsFragment;
import com.prinodex.fragment.AlbumsFragment2;
import com.prinodex.fragment.ArtistAlbumsFragment;
import com.prinodex.fragment.ArtistsFragment;
import com.prinodex.fragment.SearchSongsFragment;
import com.prinodex.model.Artist;
import com.prinodex.model.Song;
import com.prinodex.model.UserInfo;
import com.prinodex.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue screens on the content server replacement: albums, artists, songs, the server's
 * playlists and the favourites; their paging, taps, and empty, server-error and offline views.
 */
public class CatalogueTest extends AppTestBase {
    /**
     * The activity of the latest drawer or host call; top, type and the tests read it, and each
     * such call replaces it with a fresh activity.
     */
    private MainActivity main;

    /** starts MainActivity and opens the screen of the drawer item */
    private Fragment drawer(int item) {
        // The first idle lets the activity's startup work deliver before the drawer item is
        // chosen; the second lets the chosen screen load its rows.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        // The screen opened is taken as the newest fragment, not looked up by tag.
        return top();
    }

    /** starts MainActivity and shows the screen in it */
    private Fragment host(Fragment screen) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.showFragment(screen, "screen", main.getSupportFragmentManager());
        idle();
        return screen;
    }

    private Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Relies on getFragments listing fragments in the order they were added, so a screen
        // opened by a tap or a search is found last.
        return fragments.get(fragments.size() - 1);
    }

    /** submits text in the search box of the screen shown, its answer still to come */
    private void type(String text) {
        // setQuery with submit true fires the search listener at once; its answer waits for idle,
        // so type calls in a row leave answers queued.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, true);
    }

    /** submits text in the search box of the screen shown */
    private Fragment search(String text) {
        type(text);
        idle();
        return top();
    }

    private static <V extends View> V list(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    private static List<String> titles(Activity activity) {
        return titles(activity.findViewById(R.id.rv_song_by_cat));
    }

    /** the song titles that the list shows; each row shows title, artist */
    private static List<String> titles(View list) {
        List<String> titles = new ArrayList<>();
        List<String> texts = texts(list);
        // Steps by two because each song row gives two texts, title then artist: [t1, a1, t2, a2]
        // yields [t1, t2].
        for (int i = 0; i < texts.size(); i += 2) {
            titles.add(texts.get(i));
        }
        return titles;
    }

    private static void login() {
        // Sets the static login fields directly, without a request; setUpApp clears them for the
        // next test.
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new UserInfo("Test User", "", "test@example.com", "");
    }

    private static int count(RecyclerView list) {
        // Counts adapter items, so a loading row counts too, unlike texts, which sees only visible
        // TextViews.
        return list.getAdapter().getItemCount();
    }

    /** the message of the empty view under view, null while it is hidden */
    private static String empty(View view) {
        View empty = view.findViewById(R.id.fl_empty);
        // isShown is true only when the view and every ancestor are visible, so null also covers
        // an empty view inside a hidden screen.
        return empty.isShown() ? ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString() : null;
    }

    /** checks that the activity opened SongByCatActivity with the songs of name; their type/id */
    private static String opened(Activity activity, String name) {
        // getNextStartedActivity removes the intent it answers, so each call checks the start
        // after the one checked before.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("name"));
        // For example, an intent with type "Albums" and id "1" answers "Albums/1".
        return intent.getStringExtra("type") + "/" + intent.getStringExtra("id");
    }

    /** taps the song row at position and checks that PlayerService was asked to play title */
    private static void play(Activity activity, RecyclerView list, int position, String title) {
        // Clicks the row's own itemView, the row's click handler rather than the ItemClickListener
        // path that tapRow drives.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertEquals("action.ACTION_PLAY", shadowOf(activity).getNextStartedService().getAction());
        // The tapped song must be the queue entry at playPosition.
        assertEquals(title, AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
    }

    /** starts SongByCatActivity with the songs of the type's item id */
    private static SongByCatActivity songsOf(int type, String id, String name, ArrayList<Song> songs) {
        Intent intent = new Intent(context(), SongByCatActivity.class).putExtra("type", context().getString(type))
                .putExtra("id", id).putExtra("name", name).putExtra("songs", songs);
        // setup runs the activity through create, start and resume; idle then delivers its
        // loader's songs.
        SongByCatActivity activity = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void albumsLoadPageAfterPageAndATapOpensTheAlbum() {
        // page 1 fits the screen, so page 2 follows; the empty page 3 takes the loading footer away
        Fragment albums = drawer(R.id.nav_albums);
        // Twelve texts for six albums, a name and an artist each; the count below shows the
        // loading footer gone.
        assertEquals(List.of("Monsoon Nights", "Asha Rao", "Desert Lanterns", "DJ Kiran", "City Lights", "DJ Kiran",
                "River Songs", "Meera Sen", "Morning Raga", "Ravi Kumar", "Festival Beats", "The Lotus Band"), texts(list(albums, R.id.rv_albums)));
        assertEquals(6, count(list(albums, R.id.rv_albums)));
        tapRow(list(albums, R.id.rv_albums), 0);
        assertEquals("Albums/1", opened(main, "Monsoon Nights"));
    }

    @Test
    public void albumAndArtistSearchShowTheMatchesOfTheLastText() {
        Fragment albums = drawer(R.id.nav_albums);
        Fragment found = search("desert lanterns");
        assertTrue(found instanceof AlbumsFragment2);
        // The search screen is shown over the albums screen, which stays hidden rather than
        // removed.
        assertTrue(albums.isHidden());
        assertEquals("Album search", main.getSupportActionBar().getTitle());
        assertEquals(List.of("Desert Lanterns", "DJ Kiran"), texts(list(found, R.id.rv_albums)));
        // This answer is still queued when the next search is submitted; the rows checked after
        // must be those of the last text only.
        type("river");
        search("city");
        assertEquals(List.of("City Lights", "DJ Kiran"), texts(list(found, R.id.rv_albums)));
        host(new ArtistsFragment());
        // Same check for artists: the first text's queued answer must not replace the second's.
        type("asha");
        assertEquals(List.of("Meera Sen"), texts(list(search("meera"), R.id.rv_cat)));
    }

    @Test
    public void allAndFoundArtistsLoadPagedAndATapOpensTheArtistsAlbums() {
        // Every artist name contains "a", so the drawer's list and ArtistsFragment shown through
        // host both list the same five.
        AppConfig.searchQuery = "a";
        for (int screen = 0; screen < 2; screen++) {
            Fragment artists = screen == 0 ? drawer(R.id.nav_artist) : host(new ArtistsFragment());
            assertEquals(List.of("Asha Rao", "DJ Kiran", "Meera Sen", "Ravi Kumar", "The Lotus Band"), texts(list(artists, R.id.rv_cat)));
            // Row 1 is the second artist; the albums screen opened must head with that artist.
            tapRow(list(artists, R.id.rv_cat), 1);
            assertTrue(top() instanceof ArtistAlbumsFragment);
            assertEquals(List.of("DJ Kiran"), texts(list(top(), R.id.tv_artist)));
        }
    }

    @Test
    public void artistAlbumsShowTheAlbumsAndOpenAllSongs() {
        // This query narrows ArtistsFragment to one artist, so row 0 is that artist.
        AppConfig.searchQuery = "kiran";
        tapRow(list(host(new ArtistsFragment()), R.id.rv_cat), 0);
        Fragment albums = top();
        assertEquals(List.of("Desert Lanterns", "DJ Kiran", "City Lights", "DJ Kiran"), texts(list(albums, R.id.rv_albums)));
        // The all-songs row opens SongByCatActivity with type Artists and the artist's id.
        list(albums, R.id.ll_artist_all_songs).performClick();
        assertEquals("Artists/2", opened(main, "DJ Kiran"));
    }

    @Test
    public void allSongsLoadPagedWithALoadingRowAndATapPlays() {
        RecyclerView songs = list(drawer(R.id.nav_allsongs), R.id.rv_song_by_cat);
        // The first pages give eight rows; tapping row 1 queues them and asks PlayerService to
        // play.
        assertEquals(8, count(songs));
        play(main, songs, 1, "Paper Boats");
        String server = AppConfig.serverUrl;
        // The next page request now fails.
        AppConfig.serverUrl = CLOSED_PORT;
        songs.scrollBy(0, 5000);
        // The scroll past the end adds a loading row at once; the failed answer, delivered by
        // idle, takes it off.
        assertEquals(9, count(songs)); // the loading row
        idle();
        assertEquals(8, count(songs)); // the page failed: the row goes, the next scroll asks again
        NetworkInfo network = offline();
        // Scrolling up then down again gives onScrolled a positive dy near the end, so the
        // listener asks again; offline, no row stays.
        songs.scrollBy(0, -100);
        songs.scrollBy(0, 5000);
        idle();
        assertEquals(8, count(songs)); // offline too
        online(network);
        AppConfig.serverUrl = server;
        songs.scrollBy(0, -100);
        // Two scrolls to the end fetch the pages still missing, four more songs, and the play
        // queue follows the list.
        songs.scrollBy(0, 5000);
        idle();
        songs.scrollBy(0, 5000);
        idle();
        assertEquals(12, count(songs));
        assertEquals(12, AppConfig.playQueue.size());
    }

    /**
     * shows the screen, which asks for its next page as soon as the first one shows, while offline;
     * back online, a scroll to the end asks again: answers the rows before and after
     */
    private List<Integer> pagedOnceOnline(Fragment screen, int list) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.showFragment(screen, "screen", main.getSupportFragmentManager());
        main.getSupportFragmentManager().executePendingTransactions();
        // The first page was fetched during executePendingTransactions; cutting the network before
        // idle makes the next-page request, which the grown list makes when the first page shows,
        // fail offline.
        NetworkInfo network = offline();
        idle();
        RecyclerView rows = list(screen, list);
        int before = count(rows);
        online(network);
        // a short list, so that the rows can scroll
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 100);
        rows.scrollBy(0, 5000);
        idle();
        return List.of(before, count(rows));
    }

    @Test
    public void pagingGoesOnOnceOnlineAgain() throws Exception {
        AppConfig.searchQuery = "a";
        // Each pair is the adapter count before and after going online again, loading rows
        // included.
        assertEquals(List.of(5, 6), pagedOnceOnline(new AlbumsFragment(), R.id.rv_albums));
        assertEquals(List.of(4, 3), pagedOnceOnline(new AlbumsFragment2(), R.id.rv_albums));
        ArtistAlbumsFragment albums = new ArtistAlbumsFragment();
        Bundle artist = new Bundle();
        // ArtistAlbumsFragment takes its artist from the "item" argument, built here from JSON
        // with an id and a name.
        artist.putSerializable("item", new Artist(new JSONObject("{\"id\": \"2\", \"name\": \"DJ Kiran\"}")));
        albums.setArguments(artist);
        assertEquals(List.of(3, 2), pagedOnceOnline(albums, R.id.rv_albums));
    }

    @Test
    public void songSearchShowsTheMatchesAndATapPlays() {
        drawer(R.id.nav_allsongs);
        Fragment found = search("an");
        assertTrue(found instanceof SearchSongsFragment);
        assertEquals(main.getString(R.string.search_songs), main.getSupportActionBar().getTitle());
        assertEquals(List.of("Sand Dunes", "Night Caravan", "Neon Streets", "Last Bus Home"), titles(list(found, R.id.rv_song_by_cat)));
        // Five adapter items for four song rows.
        assertEquals(5, count(list(found, R.id.rv_song_by_cat)));
        play(main, list(found, R.id.rv_song_by_cat), 1, "Night Caravan");
    }

    @Test
    public void songsOfAnAlbumArtistPlaylistOrBannerShowUnderItsNameAndPlay() {
        // A MainActivity paused and stopped stands behind SongByCatActivity; it is restarted and
        // resumed below to see what plays.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        SongByCatActivity album = songsOf(R.string.albums, "1", "Monsoon Nights", null);
        assertEquals("Monsoon Nights", album.getSupportActionBar().getTitle());
        assertEquals(List.of("Rain on the Roof", "Paper Boats", "Raindrops"), titles(album));
        play(album, album.findViewById(R.id.rv_song_by_cat), 2, "Raindrops");
        // Robolectric only records a started service, so the play command is run on PlayerService
        // directly.
        Robolectric.buildService(PlayerService.class, new Intent(context(), PlayerService.class).setAction("action.ACTION_PLAY")).create().startCommand(0, 1);
        // Back on top, the main screen's sliding panel must show the song now playing.
        assertTrue(texts(home.restart().resume().get().slidingPanel).contains("Raindrops"));
        assertEquals(List.of("Sand Dunes", "Night Caravan", "Neon Streets", "Last Bus Home"), titles(songsOf(R.string.artist, "2", "DJ Kiran", null)));
        assertEquals(List.of("Paper Boats", "Blue Water", "Golden Hour"), titles(songsOf(R.string.playlist, "1", "Chill Evening", null)));
        // A banner's songs come in the "songs" extra, so the list shows exactly these.
        ArrayList<Song> banner = new ArrayList<>(List.of(new Song("12", "Drum Circle", "The Lotus Band", "u")));
        assertEquals(List.of("Drum Circle"), titles(songsOf(R.string.banner, "2", "Weekend Beats", banner)));
    }

    @Test
    public void serverPlaylistsOpenTheirSongs() {
        Fragment playlists = drawer(R.id.nav_playlist);
        assertEquals(List.of("Chill Evening", "Party Mix"), texts(list(playlists, R.id.lv_playlist)));
        ListView list = list(playlists, R.id.lv_playlist);
        // performItemClick fires the ListView's item click listener as a tap on row 0 would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Playlists/1", opened(main, "Chill Evening"));
    }

    @Test
    public void favouritesShowTheUsersSongsAndATapPlays() {
        // Without login the favourites screen shows the log-in message instead, as the last test
        // checks.
        login();
        Fragment favourites = drawer(R.id.nav_favourite);
        assertEquals(List.of("Rain on the Roof", "Night Caravan", "Sunrise"), titles(list(favourites, R.id.rv_song_by_cat)));
        play(main, list(favourites, R.id.rv_song_by_cat), 1, "Night Caravan");
    }

    /** the albums, artists, all songs, playlists and favourites screens and an album's songs, opened */
    private List<View> screens() {
        List<View> screens = new ArrayList<>();
        for (int item : new int[] {R.id.nav_albums, R.id.nav_artist, R.id.nav_allsongs, R.id.nav_playlist, R.id.nav_favourite}) {
            // Each drawer call builds a new MainActivity, so every screen loads afresh with the
            // current serverUrl and network.
            screens.add(drawer(item).getView());
        }
        screens.add(songsOf(R.string.albums, "1", "Monsoon Nights", null).getWindow().getDecorView());
        return screens;
    }

    @Test
    public void screensShowTheirEmptyServerErrorAndOfflineViews() {
        // "zzz" matches nothing, so the search screens answer empty; album 99 has no songs.
        AppConfig.searchQuery = "zzz";
        assertEquals("No albums found", empty(host(new AlbumsFragment2()).getView()));
        assertEquals("No artists found", empty(host(new ArtistsFragment()).getView()));
        assertEquals("No songs found", empty(host(new SearchSongsFragment()).getView()));
        assertEquals("No songs found", empty(songsOf(R.string.albums, "99", "None", null).getWindow().getDecorView()));
        // Not logged in here, so favourites asks for a login instead of loading.
        assertEquals("Log in to see your favourites", empty(drawer(R.id.nav_favourite).getView()));
        login();
        String server = AppConfig.serverUrl;
        AppConfig.serverUrl = CLOSED_PORT;
        for (View screen : screens()) {
            assertEquals("Server error, please try again", empty(screen));
        }
        AppConfig.serverUrl = server;
        // main is still the activity of the last drawer call, so top() is its favourites screen;
        // try again reloads it from the restored server and hides the empty view.
        list(top(), R.id.btn_empty_try).performClick();
        idle();
        assertNull(empty(top().getView()));
        // Now every screen, opened afresh, must show the offline message instead of the server
        // error.
        offline();
        for (View screen : screens()) {
            assertEquals("No internet connection", empty(screen));
        }
    }
}
