/*
 * Hosts the forum account screen: on first creation, and again whenever onAccountChanged is
 * called, it builds a fresh ForumAccountFragment carrying the module id from its own intent and
 * swaps it into the content area.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the forum module its intent names (ARG_MODULE_ID).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on a recreation, because the fragment manager restores the fragment already
        // shown.
        if (savedInstanceState == null)
            showAccount();
    }

    /** A sign-in or sign-out: a new account screen loads the account as it is now. */
    public void onAccountChanged() {
        showAccount();
    }

    private void showAccount() {
        Bundle args = new Bundle();
        // A missing extra gives module 0.
        args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        // replace rather than add, so a reload leaves exactly one account screen in the content
        // view.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
