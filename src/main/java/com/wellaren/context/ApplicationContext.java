/*
 * Creates the shared managers once per process, in dependency order: Fresco first, then the
 * config, then the forum data store that reads the config's ForumUrl, then the stored credentials.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumCredentials;
import com.wellaren.manager.ForumDataStore;

/**
 * The app's Application: holds the managers the screens share.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumDataStore forumDataStore;
    public ForumCredentials forumCredentials;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        configManager = new ConfigManager(this);
        // Has to follow the ConfigManager, whose config supplies the server address for every
        // request the store makes.
        forumDataStore = new ForumDataStore(configManager);
        forumCredentials = new ForumCredentials(this);
    }
}
