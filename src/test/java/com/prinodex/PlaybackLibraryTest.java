/*
 * Runs PlayerService and the library screens under Robolectric and checks them through the static
 * play state in AppConfig and the service intents they start. play() registers a fake media entry
 * for each song's URL, sets the queue and position, and then starts the service with the play
 * action; the recent history and the player panel then show what was played. The list screens are
 * read through rows(), which lays a list out and keeps one name per row, and search() filters
 * them. tapPlays() checks that a row tap replaces the queue, sets the position and starts the
 * service. audioFiles() puts audio and non-audio files in the downloads folder and the public
 * Music folder for the device-library tests.
 */
package com.prinodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prinodex.djsongshindi.BaseActivity;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.OfflineMusicActivity;
import com.prinodex.djsongshindi.PlayerService;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SettingActivity;
import com.prinodex.djsongshindi.SongByOFFPlaylistActivity;
import com.prinodex.djsongshindi.SuggestionActivity;
import com.prinodex.fragment.DashboardFragment;
import com.prinodex.model.Playlist2;
import com.prinodex.model.Song;
import com.prinodex.model.UserInfo;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.MediaRepository;
import com.prinodex.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Playing through PlayerService, the recently played tab, my playlists, the songs on the device,
 * settings and suggestions.
 */
public class PlaybackLibraryTest extends AppTestBase {
    /**
     * Action strings that PlayerService intents carry, both when the tests send them and when they
     * check them.
     */
    private static final String PLAY = "action.ACTION_PLAY", STOP = "action.ACTION_STOP";
    /**
     * Built anew for each test: Song 1, 2 and 3, with an empty artist and URLs under 127.0.0.1.
     */
    private final Song one = song("1"), two = song("2"), three = song("3");

    private static Song song(String id) {
        return new Song(id, "Song " + id, "", "http://127.0.0.1/" + id + ".mp3");
    }

    private static String panel(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString();
    }

    private static Intent intent(String action) {
        return new Intent(context(), PlayerService.class).setAction(action);
    }

    private static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static View open(MainActivity activity, int item, int title) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title)).getView();
    }

    /** the names that a list's rows show (each row: a name, then an artist or a count) */
    private static List<String> rows(RecyclerView list) {
        int size = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1080, 1080);
        List<String> texts = texts(list);
        // Keeps the texts at even indices: six texts give the names at 0, 2 and 4, and a lone odd
        // text at the end is dropped by the integer division.
        return IntStream.range(0, texts.size() / 2).mapToObj(i -> texts.get(2 * i)).collect(Collectors.toList());
    }

    private static List<String> titles(List<Song> songs) {
        return songs.stream().map(Song::getTitle).collect(Collectors.toList());
    }

    /** types text into the toolbar's opened search box and lets the filter finish */
    private static void search(MainActivity activity, String text) {
        // The first idle lets the current screen put its search item into the toolbar before it is
        // looked up.
        idle();
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        searchView.setIconified(false);
        // Not submitted, so filtering runs from the text-change listener, as it would while
        // typing.
        searchView.setQuery(text, false);
        // Filter results can arrive from loopers other than the main one, so all loopers are
        // drained, and then the main one once more.
        ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
        idle();
    }

    /** a tap on the row plays the queue from its position */
    private static void tapPlays(RecyclerView list, int row, int position, String... queue) {
        // A tap replaces the queue with the whole list, sets the position, and starts the service
        // with PLAY.
        tapRow(list, row);
        assertEquals(List.of(queue), titles(AppConfig.playQueue));
        assertEquals(position, AppConfig.playPosition);
        assertEquals(PLAY, nextService().getAction());
    }

    private static Intent nextService() {
        // Takes up the next service start recorded by the application; it is null when nothing was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static void audioFiles() throws IOException {
        // Three audio files and one text file go in downloads, and c.ogg goes in the public Music
        // folder, so the screens can show which folders and types they read.
        File downloads = BaseActivity.downloadsFolder(context()), music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        new File(music, "c.ogg").createNewFile();
        for (String name : new String[]{"b.mp3", "a.m4a", "d.wav", "notes.txt"}) {
            new File(downloads, name).createNewFile();
        }
    }

    @Test
    public void playerPlaysShowsAndRecordsTheSongAndStopsAskedOrIdleAtClose() {
        MainActivity activity = main();
        // Playing position 1 of [one, two] shows Song 2 in the panel and adds it to the recent
        // history.
        ServiceController<PlayerService> player = play(1, one, two);
        assertTrue(player.get().isRunning());
        assertEquals("Song 2", panel(activity));
        assertEquals(List.of("Song 2"), titles(new MediaRepository(context()).getRecentSongs(true, "15")));
        // Closing a second MainActivity while the player runs starts no service.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertNull(nextService());
        // Start id 2 follows the play command's 1; the STOP action makes the service stop itself.
        player.withIntent(intent(STOP)).startCommand(0, 2);
        assertFalse(player.get().isRunning());
        assertTrue(shadowOf(player.get()).isStoppedBySelf());
        // Once the player has stopped, closing an activity sends STOP to the service.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(STOP, nextService().getAction());
    }

    private static ServiceController<PlayerService> play(int position, Song... songs) {
        for (Song song : songs) {
            // ShadowMediaPlayer accepts only data sources that are registered beforehand; each one
            // gets a 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        AppConfig.playQueue.clear();
        AppConfig.playQueue.addAll(Arrays.asList(songs));
        AppConfig.playPosition = position;
        // The service is built with the PLAY intent and start id 1, and idle lets it prepare and
        // start playing.
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class, intent(PLAY)).create().startCommand(0, 1);
        idle();
        return player;
    }

    @Test
    public void recentTabListsNewestUpToTheLimitFiltersAndPlays() {
        // The limit is a string. Four plays (1, 2, 3, then 1 again) keep the newest two, Song 1
        // then Song 3, and Song 2 falls past the limit.
        AppConfig.recentLimit = "2";
        MainActivity activity = main();
        for (Song song : Arrays.asList(one, two, three, one)) {
            play(0, song);
        }
        DashboardFragment.tabSelector.setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.rv_recent);
        assertEquals(List.of("Song 1", "Song 3"), rows(list));
        search(activity, "song 3");
        assertEquals(List.of("Song 3"), rows(list));
        // The filtered row 0 is Song 3, yet the queue is the whole unfiltered list, so Song 3
        // plays at position 1.
        tapPlays(list, 0, 1, "Song 1", "Song 3");
        // Playing position 1 again makes Song 3 the newest, and turning away from the tab and back
        // reloads the list as Song 3, Song 1.
        Robolectric.buildService(PlayerService.class, intent(PLAY)).create().startCommand(0, 1);
        DashboardFragment.tabSelector.setCurrentItem(0);
        DashboardFragment.tabSelector.setCurrentItem(1);
        idle();
        tapPlays(list, 0, 0, "Song 3", "Song 1"); // turned to again: the new list, whole
    }

    @Test
    public void myPlaylistsAddsANamedOneFiltersAndOpensIt() {
        MainActivity activity = main();
        View screen = open(activity, R.id.nav_myplaylist, R.string.myplaylist);
        RecyclerView list = screen.findViewById(R.id.rv_myplaylist);
        assertEquals(List.of(activity.getString(R.string.err_no_playlist_found)), texts(screen.findViewById(R.id.fl_empty)));
        // A name of spaces only is refused, so the dialog stays open; valid names close it.
        addPlaylist(screen, "  ");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        addPlaylist(screen, "Chill");
        addPlaylist(screen, "Road Trip");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Chill", "Road Trip"), rows(list));
        // The filter keeps Road Trip, and tapping row 0 opens the playlist screen with the
        // Playlist2 object passed as "item".
        search(activity, "road");
        assertEquals(List.of("Road Trip"), rows(list));
        tapRow(list, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByOFFPlaylistActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Road Trip", ((Playlist2) opened.getSerializableExtra("item")).getName());
    }

    private static void addPlaylist(View screen, String name) {
        // Each call opens a fresh dialog from the add button, types the name and taps add.
        screen.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        idle();
    }

    @Test
    public void downloadsListTheAudioByNameAndPlayIt() throws IOException {
        audioFiles();
        // Storage is granted first, because the downloads item asks for it before opening its
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = open(main(), R.id.nav_downloads, R.string.downloads).findViewById(R.id.rv_song_by_cat);
        // Only the downloads folder is read, and only its audio files appear, named without their
        // extension: c.ogg from Music and notes.txt are left out.
        assertEquals(List.of("a", "b", "d"), rows(list));
        tapPlays(list, 1, 1, "a", "b", "d");
    }

    @Test
    public void musicLibraryListsAndPlaysTheDeviceAudioAndOfflineStartQueuesIt() throws IOException {
        audioFiles();
        // The device library lists both folders: the downloads audio (a, b, d) comes first, then c
        // from Music.
        RecyclerView list = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get().findViewById(R.id.rv_song_by_cat);
        assertEquals(List.of("a", "b", "d", "c"), rows(list));
        tapPlays(list, 3, 3, "a", "b", "d", "c");
        AppConfig.playQueue.clear();
        // Offline with an empty queue, starting the main screen queues the device audio and shows
        // its first song, a, in the panel.
        offline();
        assertEquals("a", panel(main()));
        assertEquals(List.of("a", "b", "d", "c"), titles(AppConfig.playQueue));
    }

    @Test
    public void turningRememberMeOffForgetsTheSavedLogin() {
        SessionManager session = new SessionManager(context());
        // The login is saved with remember-me on, so the settings switch starts checked.
        session.saveLoginDetails(new UserInfo("Test User", "", "test@example.com", ""), true, "secret1");
        SwitchCompat remember = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.switch_remember);
        assertTrue(remember.isChecked());
        // Turning the switch off clears both the stored email and the password, leaving their
        // joined text empty.
        remember.performClick();
        assertFalse(session.isRememberMe());
        assertEquals("", session.getEmail() + session.getPassword());
    }

    @Test
    public void suggestionIsSentUnlessEmptyAndTheAnswerShown() {
        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.et_suggestion);
        // With the field empty, the send tap only sets the field's error, and no toast is shown.
        activity.findViewById(R.id.button_suggest_send).performClick();
        idle();
        assertEquals(activity.getString(R.string.cannot_empty), text.getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        text.setText("More jazz, please");
        // With text entered, the send goes out and the reply is shown as a toast.
        activity.findViewById(R.id.button_suggest_send).performClick();
        idle();
        assertEquals("Thank you for your suggestion", ShadowToast.getTextOfLatestToast());
    }
}
