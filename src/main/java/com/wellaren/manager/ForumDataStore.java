/*
 * Talks to the forum server over HTTP and keeps per-module ForumAccount objects filled from its
 * answers. Every call goes through request, which appends the path to the config's ForumUrl, sends
 * the current session in an X-Session header and parses the body as JSON. login stores the session
 * that later requests send, and logout always drops it. The site config and the user are cached in
 * public fields shared by all modules, so once loaded they are handed to each account without
 * asking the server again; nothing in this class clears them. All calls block, so they belong on a
 * worker thread.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum modules' accounts, and the forum server at the app config's ForumUrl, which answers
 * each request with a JSON object. A sign-in keeps the server's session for the later requests.
 */
public class ForumDataStore {
    /** The loaded site config and user, served while set. */
    public ForumConfig forumCache;
    /**
     * Set only by a successful user answer; while it stays null, loadUser asks the server again on
     * every call.
     */
    public ForumUser userCache;

    private final ConfigManager configManager;
    /**
     * One account per module id, created on first request and reused after that, so screens and
     * the store share the same object.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    /**
     * volatile so a session set on one thread is seen by requests made on any other.
     */
    private volatile String session;

    public ForumDataStore(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * success and message come from the server's answer; data is filled only when success is true.
     */
    public static class Result<T> {
        public boolean success;
        public T data;
        public String message;
    }

    /**
     * synchronized because screens may call it from several threads; two calls with the same id
     * always get the same instance.
     */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount();
            account.moduleId = moduleId;
            accounts.put(moduleId, account);
        }
        return account;
    }

    /**
     * Fetches the site config once and caches it for every module; a flag the server omits stays
     * null, which ForumAccount reads as off.
     */
    public void loadConfig(long moduleId) throws IOException, JSONException {
        if (forumCache == null) {
            // A GET with no form; a failure throws before the cache is set, so the next call tries
            // again.
            JSONObject json = request("config", null);
            ForumConfig config = new ForumConfig();
            config.signUpEnabled = json.optString("signUpEnabled", null);
            config.peopleEnabled = json.optString("peopleEnabled", null);
            config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
            config.guestAccessEnabled = json.optString("guestAccessEnabled", null);
            config.messagesEnabled = json.optString("messagesEnabled", null);
            config.conversationsEnabled = json.optString("conversationsEnabled", null);
            forumCache = config;
        }
        // Runs even when the config is cached, so a second module gets the same config object.
        getAccount(moduleId).config = forumCache;
    }

    public boolean isLoggedIn() {
        return session != null;
    }

    /** Signs in; on success the server's session is kept. */
    public boolean login(String username, String password) throws IOException, JSONException {
        // Both values are URL-encoded and a null becomes empty, e.g. a password a&b is sent as
        // a%26b.
        JSONObject json = request("login", "username=" + encode(username) + "&password=" + encode(password));
        // A false success leaves any earlier session in place, so the returned value says whether
        // a session exists at all, not only whether this sign-in succeeded.
        if (json.getBoolean("success"))
            session = json.getString("session");
        return isLoggedIn();
    }

    /** Sets the account's user: the session's member, or null when not signed in. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // Asks only while no user is cached; a failed answer leaves both the cache and the
        // account's user null, which ForumAccount treats as signed out.
        if (userCache == null) {
            JSONObject json = request("user", null);
            if (json.getBoolean("success")) {
                ForumUser user = new ForumUser();
                // userId and userName are required, so an answer lacking either throws
                // JSONException; the avatar is optional.
                user.userId = json.getLong("userId");
                user.userName = json.getString("userName");
                user.avatarUrl = json.optString("avatarUrl", null);
                userCache = user;
            }
        }
        getAccount(moduleId).user = userCache;
    }

    /** Ends the session here and on the server; tells whether the server agreed. */
    public boolean logout(long moduleId) {
        try {
            // An empty form makes this a POST with no body.
            return request("logout", "").getBoolean("success");
        } catch (Exception ex) {
            // Errors are logged and reported as false instead of being thrown.
            ErrorLogger.log(ex);
            return false;
        } finally {
            // Runs whatever the server answered or threw, so the app is signed out locally even
            // when the server call fails.
            session = null;
        }
    }

    public Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject json = request("statistics", null);
        Result<ForumStatistics> result = new Result<ForumStatistics>();
        // A missing success key throws, while a missing message stays null.
        result.success = json.getBoolean("success");
        result.message = json.optString("message", null);
        if (result.success) {
            result.data = new ForumStatistics();
            // Each count stays null when the server leaves it out, which keeps "unknown" apart
            // from zero.
            result.data.totalThreads = count(json, "totalThreads");
            result.data.totalPosts = count(json, "totalPosts");
            result.data.totalMembers = count(json, "totalMembers");
            result.data.activeMembers = count(json, "activeMembers");
            result.data.totalOnline = count(json, "totalOnline");
            result.data.guestOnline = count(json, "guestOnline");
        }
        return result;
    }

    private static Integer count(JSONObject json, String name) throws JSONException {
        // A key that is present but holds no number throws JSONException.
        return json.has(name) ? json.getInt(name) : null;
    }

    private static String encode(String value) throws IOException {
        // null becomes an empty field rather than the text "null".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /** GETs the path, or POSTs the form when there is one, and reads the JSON answer. */
    private JSONObject request(String path, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(configManager.config.ForumUrl + path).openConnection();
        try {
            // No header is sent before a login or after a logout.
            if (session != null)
                connection.setRequestProperty("X-Session", session);
            if (form != null) {
                // setDoOutput turns the request from a GET into a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // An HTTP error status makes getInputStream throw IOException, so only successful
            // bodies get parsed.
            InputStream in = connection.getInputStream();
            // The whole body is read as one token, the same way ConfigManager reads its file.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            // In finally, so the connection is released whether parsing succeeded or threw.
            connection.disconnect();
        }
    }
}
