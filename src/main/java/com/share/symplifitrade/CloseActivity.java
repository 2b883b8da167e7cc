/*
 * Inflates activity_main and ends within the same onCreate, so launching it leaves no screen of
 * its own on the back stack.
 */
package com.share.symplifitrade;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Finishes itself at once, without any transition animation.
 */
public class CloseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        finish();
        overridePendingTransition(0, 0);
    }
}
