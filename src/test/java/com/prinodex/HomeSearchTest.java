/*
 * Drives MainActivity under Robolectric and checks the home tab, its links and the search it
 * opens, reading results back from the views, from started intents and from the static play state
 * in AppConfig. Each test builds a fresh activity with start(), then clicks views or submits a
 * query and inspects what changed. Recent songs are written through MediaRepository before
 * start(), because the home rows are filled while the activity loads. shown() must lay the window
 * out before any row is clicked, since a RecyclerView has no row views until it is laid out.
 * opens() returns with Back, so several links can be tried from the same screen in turn.
 */
package com.prinodex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.PlayerService;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SongByCatActivity;
import com.prinodex.fragment.AlbumsFragment;
import com.prinodex.fragment.AlbumsFragment2;
import com.prinodex.fragment.ArtistAlbumsFragment;
import com.prinodex.fragment.ArtistFragment;
import com.prinodex.fragment.ArtistsFragment;
import com.prinodex.fragment.HomeFragment;
import com.prinodex.fragment.SearchSongsFragment;
import com.prinodex.fragment.SongByCatFragment;
import com.prinodex.model.Artist;
import com.prinodex.model.Song;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.MediaRepository;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's tabs, the home screen's rows, taps and links, and the search it opens.
 */
public class HomeSearchTest extends AppTestBase {

    @Test
    public void dashboardTabsAndRecentAllLink() {
        MainActivity a = start();
        assertEquals(asList("Home", "Recently played", "My playlists"), texts(a.findViewById(R.id.tab_dashboard)));
        // The recent row's "all" link moves the dashboard pager to index 1, which is the "Recently
        // played" tab in the order asserted above.
        a.findViewById(R.id.tv_home_recent_all).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_dashboard)).getCurrentItem());
    }

    @Test
    public void homeRowsRecentNeedsThreeAndEmptyQueueTakesTrending() {
        addRecent(2);
        MainActivity a = start();
        // With only two recent songs the recent row stays hidden, and the empty queue is filled
        // from trending (ids 5, 1, 12, 8), with the panel showing the first of them.
        assertEquals(View.GONE, home(a).findViewById(R.id.ll_recent).getVisibility());
        assertEquals(asList("5", "1", "12", "8"), ids(AppConfig.playQueue));
        assertEquals("Night Caravan", ((TextView) a.findViewById(R.id.tv_player_title)).getText().toString());
        // addRecent numbers its songs from r1 on every call, so this call writes r1 and r2 again
        // and adds r3.
        addRecent(3);
        // Cuts the queue down to its first song, so the second start finds a queue that is not
        // empty; the queue is then left as it was, so trending fills only an empty queue.
        AppConfig.playQueue.subList(1, 4).clear();
        a = start();
        assertTrue(shown(a).containsAll(asList("Monsoon Specials", "Weekend Beats", "Slow River", "DJ Kiran",
                "The Lotus Band", "Festival Beats", "River Songs", "Recent 3", "Recent 1")));
        assertEquals(asList("5"), ids(AppConfig.playQueue));
    }

    @Test
    public void bannerArtistAndAlbumTapsOpenTheirScreens() {
        MainActivity a = start();
        // Lays the screen out first, so the pager page and the recycler rows exist as child views
        // that can be clicked.
        shown(a);
        TextView page = (TextView) ((ViewGroup) home(a).findViewById(R.id.viewPager_home)).getChildAt(1);
        assertEquals("Weekend Beats", page.getText().toString());
        page.performClick();
        Intent banner = opened(a, SongByCatActivity.class);
        assertEquals(a.getString(R.string.banner), banner.getStringExtra("type"));
        assertEquals(asList("12", "6", "4"), ids((List<Song>) banner.getSerializableExtra("songs")));
        // The second album row starts SongByCatActivity with the type, id and name as string
        // extras, not as a song list.
        tapRow(home(a).findViewById(R.id.rv_home_albums), 1);
        Intent album = opened(a, SongByCatActivity.class);
        assertEquals(asList("Albums", "5", "Morning Raga"), asList(album.getStringExtra("type"),
                album.getStringExtra("id"), album.getStringExtra("name")));
        // The artist row stays inside the activity: it adds ArtistAlbumsFragment under the albums
        // title tag, with the artist as its "item" argument.
        tapRow(home(a).findViewById(R.id.rv_home_artist), 0);
        Fragment artist = tagged(a, R.string.albums);
        assertEquals("2", ((Artist) artist.getArguments().getSerializable("item")).getId());
        assertTrue(artist instanceof ArtistAlbumsFragment && shown(a).contains("Desert Lanterns"));
    }

    @Test
    public void songTapPlaysAndReplacesQueueOnlyForAnotherRow() {
        addRecent(3);
        MainActivity a = start();
        shown(a);
        // Row 2 of the trending list is played at position 2, and the queue's category becomes
        // "trend".
        click(a, R.id.rv_home_songs, 2);
        assertEquals("trend", played(a, 2));
        // The queue now differs from the row (1, 12, 8). The next tap on the same row leaves it as
        // it is, which shows the row's category, not the queue's contents, decides whether the
        // queue is replaced.
        AppConfig.playQueue.remove(0);
        click(a, R.id.rv_home_songs, 1);
        assertEquals(asList("1", "12", "8"), ids(AppConfig.playQueue));
        // A row from another source replaces the queue with that row, newest first: r3, r2, r1.
        click(a, R.id.rv_home_recent, 0);
        assertEquals("recent", played(a, 0));
        assertEquals(asList("r3", "r2", "r1"), ids(AppConfig.playQueue));
        // Adding r1 again makes it the newest entry; the fresh start then lists the row as r1, r3,
        // r2.
        addRecent(1);
        a = start();
        shown(a);
        click(a, R.id.rv_home_recent, 0);
        assertEquals(asList("r1", "r3", "r2"), ids(AppConfig.playQueue)); // reloaded: the row's new order
    }

    @Test
    public void allLinksOpenArtistsAlbumsAndAllSongs() {
        MainActivity a = start();
        // Each link is tapped from home(a) again, because opens() went back to the dashboard after
        // the link before.
        opens(a, home(a), R.id.tv_home_artist_all, R.string.artist, ArtistFragment.class);
        opens(a, home(a), R.id.tv_home_albums_all, R.string.albums, AlbumsFragment.class);
        opens(a, home(a), R.id.tv_home_songs_all, R.string.all_songs, SongByCatFragment.class);
    }

    @Test
    public void searchShowsMatchesCountsAndNewSearchReplacesThem() {
        MainActivity a = start();
        // Matching ignores case: "river" finds "Slow River" and "River Songs", one song and one
        // album, and no artist, so the artist section is hidden.
        search(a, "river");
        View s = tagged(a, R.string.search).getView();
        assertTrue(shown(a).containsAll(asList("Slow River", "River Songs")));
        assertEquals(asList("(1)", "(1)", View.GONE), asList(text(s, R.id.tv_search_songs_tot),
                text(s, R.id.tv_search_albums_tot), s.findViewById(R.id.ll_search_artist).getVisibility()));
        // The same view s is read after the second query, so the search screen updates in place
        // and its earlier matches are gone.
        search(a, "kiran");
        assertEquals(asList("(4)", "(1)", View.GONE), asList(text(s, R.id.tv_search_songs_tot),
                text(s, R.id.tv_search_artist_tot), s.findViewById(R.id.ll_search_albums).getVisibility()));
        assertFalse(shown(a).contains("Slow River"));
        // A query with no match hides the results layout as a whole and shows the no-data message
        // in the empty frame.
        search(a, "nothing like it");
        assertEquals(View.GONE, s.findViewById(R.id.ll_search).getVisibility());
        assertTrue(texts(s.findViewById(R.id.fl_empty)).contains(a.getString(R.string.err_no_data_found)));
    }

    @Test
    public void searchLinksOpenMatchingSongsArtistsAndAlbums() {
        MainActivity a = start();
        // "ra" matches in all three sections. The album list keeps "Morning Raga" and drops "River
        // Songs", which does not contain "ra".
        search(a, "ra");
        View s = tagged(a, R.string.search).getView();
        opens(a, s, R.id.tv_search_songs_all, R.string.search_songs, SearchSongsFragment.class);
        opens(a, s, R.id.tv_search_artist, R.string.search_artist, ArtistsFragment.class);
        List<String> albums = opens(a, s, R.id.tv_search_albums, R.string.search_albums, AlbumsFragment2.class);
        assertTrue(albums.contains("Morning Raga") && !albums.contains("River Songs"));
    }

    private MainActivity start() {
        // setup() runs create, start and resume; idling afterwards lets the home rows load before
        // any test reads them.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static void addRecent(int count) {
        // Each song gets id "r" plus i and title "Recent " plus i. The repository is closed once
        // all of them are written.
        MediaRepository repository = new MediaRepository(context());
        for (int i = 1; i <= count; i++) {
            repository.addRecentSong(new Song("r" + i, "Recent " + i, "Someone", "http://127.0.0.1/r" + i));
        }
        repository.close();
    }

    private static View home(MainActivity a) {
        // Looks only at the activity's own fragment list and returns null when HomeFragment is
        // absent, so a caller's findViewById then fails at once.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private static Fragment tagged(MainActivity a, int tag) {
        // Screens are added with their title string as tag, so the lookup turns a string resource
        // id into that text first.
        return a.getSupportFragmentManager().findFragmentByTag(a.getString(tag));
    }

    /** lays the screen out and answers the texts it shows */
    private static List<String> shown(MainActivity a) {
        View decor = a.getWindow().getDecorView();
        // Exact 1080 by 1920 specs force a full measure and layout; without them the recyclers
        // create no rows and texts() finds none of their titles.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return texts(decor);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> ids(List<Song> songs) {
        List<String> ids = new ArrayList<>();
        for (Song song : songs) {
            ids.add(song.getId());
        }
        return ids;
    }

    private static Intent opened(MainActivity a, Class<?> screen) {
        // Takes the next intent from the shadow's queue of started activities, so each call uses
        // up one launch, in the order they happened.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(MainActivity a, int list, int position) {
        ((RecyclerView) home(a).findViewById(list)).getLayoutManager().findViewByPosition(position).performClick();
    }

    /** checks that the player service was asked to play position, and answers the queue's source */
    private static String played(MainActivity a, int position) {
        // Takes up the next started-service intent; the single list comparison checks its class,
        // its action and AppConfig.playPosition together.
        Intent intent = shadowOf(a).getNextStartedService();
        assertEquals(asList(PlayerService.class.getName(), "action.ACTION_PLAY", position),
                asList(intent.getComponent().getClassName(), intent.getAction(), AppConfig.playPosition));
        return AppConfig.queueCategory;
    }

    /** submits text in the search box of the menu */
    private static void search(MainActivity a, String text) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, true);
        idle();
    }

    /** taps link on screen, checks the screen it opens, answers what that shows and goes back */
    private static List<String> opens(MainActivity a, View screen, int link, int tag, Class<?> type) {
        // The click is followed by idle() so that the fragment transaction is committed before the
        // tag lookup.
        screen.findViewById(link).performClick();
        idle();
        assertTrue(type.isInstance(tagged(a, tag)));
        List<String> shown = shown(a);
        // Back pops the screen that was opened, so the caller's view is the current screen again
        // for the next link.
        a.onBackPressed();
        idle();
        return shown;
    }
}
