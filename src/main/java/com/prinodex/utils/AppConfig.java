package com.prinodex.utils;

import com.prinodex.model.Song;
import com.prinodex.model.UserInfo;

import java.util.ArrayList;

/**
 * The app's settings, with plain defaults until ContentLoader reads the server's, and the play state
 * that the screens and PlayerService share.
 */
public class AppConfig {
    // the content server: this machine unless the content.server property points elsewhere
    public static String serverUrl = System.getProperty("content.server", "http://127.0.0.1:8080/");

    // ads: true for the Google network, false for the Audience Network
    public static boolean isAdmob = true;
    /**
     * These stay empty until ContentLoader reads the server's ids; a key the server leaves out
     * keeps the value held here.
     */
    public static String adAppId = "";
    public static String interstitialAdId = "";
    public static int adShowFrequency = 5;
    public static boolean isInterstitialOn = false;

    // user
    public static boolean isLoginEnabled = true;
    public static boolean isLoggedIn = false;
    public static boolean isAppOpen = false;
    public static UserInfo currentUser;

    // playing
    public static ArrayList<Song> playQueue = new ArrayList<>();
    /**
     * This is an index into playQueue, and the screens read playQueue.get(playPosition) as the
     * song playing.
     */
    public static int playPosition = 0;
    public static String queueCategory = "";
    public static boolean playRequested = false;
    public static boolean queueChanged = false;
    /**
     * This is kept as a string, the form in which MediaRepository.getRecentSongs takes its limit.
     */
    public static String recentLimit = "15";

    // the text of the last search, spaces encoded
    public static String searchQuery = "";
}
