/*
 * Drives AlbumLoader, SearchTask and LoginRequestTask directly, each with an anonymous callback
 * that records what it is given, and then checks what was recorded. The helpers albums() and
 * login() clear the shared lists, execute one task and call idle(), and the assertions that follow
 * rely on the callback having run by then. Each call clears the lists, so a test must copy any
 * result it still needs before the next call.
 */
package com.prinodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinodex.asynctask.AlbumLoader;
import com.prinodex.callback.HomeDataCallback;
import com.prinodex.callback.QueryCallback;
import com.prinodex.callback.SongListCallback;
import com.prinodex.model.Album;
import com.prinodex.model.Artist;
import com.prinodex.model.Song;
import com.prinodex.task.SearchTask;
import com.prinodex.tasks.LoginRequestTask;
import com.prinodex.utils.AppConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaders' exchange with the content server replacement: paging, search, login, and a failed exchange.
 */
public class ServerExchangeTest extends AppTestBase {
    /**
     * Holds the album result code, or a login's result, success flag, message and name, in that
     * order.
     */
    private final List<String> answer = new ArrayList<>();
    /**
     * Album names from the latest albums() call; login() leaves this list untouched.
     */
    private final List<String> names = new ArrayList<>();

    private void albums(String request) {
        answer.clear();
        names.clear();
        new AlbumLoader(new SongListCallback() {
            public void onStart() {
            }

            public void onResult(String result, String success, String message, ArrayList<Album> albums) {
                answer.add(result);
                for (Album album : albums) {
                    names.add(album.getName());
                }
            }
        }, request).execute();
        idle();
    }

    private void login(String email, String password) {
        answer.clear();
        new LoginRequestTask(new QueryCallback() {
            public void onStart() {
            }

            public void onResult(String result, String success, String message, String name, String image) {
                answer.add(result);
                answer.add(success);
                answer.add(message);
                answer.add(name);
            }
        }, request("user_login", 0, "", "", "", email, password)).execute();
        idle();
    }

    @Test
    public void albumListComesInPages() {
        albums(request("album_list", 1, "", "", "", "", ""));
        List<String> first = new ArrayList<>(names);
        assertEquals(4, first.size());
        albums(request("album_list", 2, "", "", "", "", ""));
        assertEquals(2, names.size());
        // Compared by name: no album on page 2 may also appear on page 1.
        assertTrue(names.stream().noneMatch(first::contains));
        // Page 3 lies past the six albums of pages 1 and 2 (4 + 2), yet the result code stays 1
        // with an empty list, so reading past the end is not an error.
        albums(request("album_list", 3, "", "", "", "", ""));
        assertEquals("1", answer.get(0));
        assertEquals(0, names.size());
    }

    @Test
    public void searchFindsAnAlbumByPartOfItsNameAndNothingForUnknownText() {
        List<String> found = new ArrayList<>();
        HomeDataCallback callback = new HomeDataCallback() {
            public void onStart() {
            }

            public void onResult(String result, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums) {
                found.add(result + ":" + songs.size() + ":" + artists.size() + ":" + (albums.isEmpty() ? "" : albums.get(0).getName()));
            }
        };
        // Both searches share one callback and list, and the expected list assumes their results
        // arrive in start order.
        new SearchTask(callback, request("song_search", 1, "", "lant", "", "", "")).execute();
        new SearchTask(callback, request("song_search", 1, "", "zzzq", "", "", "")).execute();
        idle();
        // Each entry reads result:songs:artists:first album name, so "1:0:0:" is a successful
        // search that matched nothing.
        assertEquals(List.of("1:0:0:Desert Lanterns", "1:0:0:"), found);
    }

    @Test
    public void loginChecksTheCredentials() {
        login("test@example.com", "secret1");
        assertEquals(List.of("1", "1", "Login successful", "Test User"), answer);
        login("test@example.com", "wrong");
        // A wrong password still gives result 1 because the exchange itself worked; the refusal is
        // success 0 with a message and an empty name.
        assertEquals(List.of("1", "0", "Incorrect password", ""), answer);
    }

    @Test
    public void aFailedExchangeGivesTheServerErrorStatus() {
        // Nothing is expected to answer on port 1 of this machine, so the exchange fails and only
        // the code 0 is recorded.
        AppConfig.serverUrl = "http://127.0.0.1:1/";
        albums(request("album_list", 1, "", "", "", "", ""));
        assertEquals(List.of("0"), answer);
    }
}
