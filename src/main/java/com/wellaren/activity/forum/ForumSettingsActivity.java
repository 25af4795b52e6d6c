/*
 * An activity with no code of its own; it behaves as a plain AppCompatActivity.
 */
package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

public class ForumSettingsActivity extends AppCompatActivity {
}
