/*
 * Shows every tip in a vertical list. It sets the toolbar title to the app name, then hands the
 * shared AppController.AllTips list to a TipsListDetails_Adapter. Nothing here loads or refreshes
 * the tips, so the screen shows whatever that list holds when it opens.
 */
package com.share.symplifitrade;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.share.symplifitrade.Adapters.TipsListDetails_Adapter;

public class MainActivityDetails_Activity extends AppCompatActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" " + (getResources().getString(R.string.app_name)));
        getSupportActionBar().setSubtitle("");

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(new TipsListDetails_Adapter(MainActivityDetails_Activity.this, AppController.AllTips));
    }
}
