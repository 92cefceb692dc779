package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the account screen; titled by its label in the manifest.
 */
public class ForumSearchActivity extends AppCompatActivity {
}
