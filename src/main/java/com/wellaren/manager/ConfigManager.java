/*
 * Loads assets/config.json once at construction and copies its three required string settings into
 * a public AppConfig. If any of them is missing, construction fails and the app cannot start.
 */
package com.wellaren.manager;

import android.content.Context;

import com.wellaren.model.AppConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the app's settings from assets/config.json.
 */
public class ConfigManager {
    public AppConfig config = new AppConfig();

    public ConfigManager(Context context) {
        try {
            InputStream in = context.getAssets().open("config.json");
            // The \\A delimiter makes next() return the whole stream as one token.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            config.ForumUrl = json.getString("ForumUrl");
        } catch (Exception ex) {
            // A missing key, an unreadable asset or malformed JSON all end here, so no
            // ConfigManager is ever returned with a half-filled config.
            throw new IllegalStateException("assets/config.json can't be read", ex);
        }
    }
}
