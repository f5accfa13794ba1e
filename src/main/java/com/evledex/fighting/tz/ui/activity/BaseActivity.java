package com.evledex.fighting.tz.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens; as an AppCompatActivity it is the LifecycleOwner that the http
 * helpers post with.
 */
public class BaseActivity extends AppCompatActivity {
}
