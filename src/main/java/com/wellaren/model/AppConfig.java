package com.wellaren.model;

/**
 * The app's settings, read from assets/config.json.
 */
public class AppConfig {
    /** "DARK" picks the dark layouts; any other value the light ones. */
    public String PrimaryBgColor;
    /** The action bar's colour, as Color.parseColor reads it. */
    public String ActionBarBgColor;
    /** The forum server's address, ending in a slash. */
    public String ForumUrl;
}
