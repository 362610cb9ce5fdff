/*
 * Shows an about screen: onCreate calls Utility.changeLang with "ru" before inflating the layout,
 * then wires the back image to this activity's click handler and sets the version label to a fixed
 * string.
 */
package com.evtelin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.utils.Utility;

public class AboutApplicationActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView appVersion;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called before setContentView so that whatever it changes is already in place when the
        // layout is inflated.
        Utility.changeLang("ru", AboutApplicationActivity.this);
        setContentView(R.layout.activity_about_application);
        settingToolbar();
        initViews();
    }

    private void settingToolbar()
    {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    private void initViews()
    {
        appVersion = (TextView) findViewById(R.id.version);
        appVersion.setText("1.0.6");
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                // Uses the activity's standard back handling rather than finishing it directly.
                onBackPressed();
                break;
        }
    }
}
