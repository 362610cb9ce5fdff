/*
 * Builds the whole screen from the launching intent's extras in onCreate, and gives it a back
 * button that behaves like the system back key.
 */
package com.evtelin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.utils.Utility;

/**
 * Instructions of a custom object on the map: its name ("name" extra) above its HTML text ("data"
 * extra).
 */
public class ObjectInstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", this);
        setContentView(R.layout.activity_object_instruction);
        ((TextView) findViewById(R.id.object_name)).setText(getIntent().getStringExtra("name"));
        String html = getIntent().getStringExtra("data");
        ((WebView) findViewById(R.id.object_instruction)).loadDataWithBaseURL(null, html != null ? html : "", "text/html", "utf-8", null);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
