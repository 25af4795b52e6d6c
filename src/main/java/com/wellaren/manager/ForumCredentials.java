/*
 * Stores and reads a user name and password for each forum module in a private SharedPreferences
 * file. Each value is keyed by the account's moduleId, so modules never share credentials.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * The user name and password that signed in to each forum module, kept in SharedPreferences;
 * null clears them.
 */
public class ForumCredentials {
    private final SharedPreferences preferences;

    public ForumCredentials(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumAccount account) {
        // Keys look like username_7 for module 7; an unset key gives null.
        return preferences.getString("username_" + account.moduleId, null);
    }

    public void setUsername(ForumAccount account, String username) {
        // apply writes in the background, yet later reads through the same preferences already see
        // the new value; putting null removes the key.
        preferences.edit().putString("username_" + account.moduleId, username).apply();
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password_" + account.moduleId, password).apply();
    }
}
