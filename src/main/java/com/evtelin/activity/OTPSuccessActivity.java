/*
 * Shows a confirmation screen with the phone number passed in the "phone_no" extra inserted
 * between two string resources, and a button that opens the home screen and closes this one. The
 * language is switched before the layout is inflated so the text uses that locale.
 */
package com.evtelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.utils.Utility;

public class OTPSuccessActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView phLabel;
    private Button startWorking;
    Intent intent;
    /**
     * Stays empty when the extra is missing, so the label then holds only the two fixed strings.
     */
    String phoneNo = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switched before setContentView so the layout is inflated with the "ru" strings.
        Utility.changeLang("ru", this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.otp_success);

        intent = getIntent();
        if (intent.hasExtra("phone_no")) {
            phoneNo = intent.getStringExtra("phone_no");
        }
        initView();
    }

    private void initView() {
        phLabel = (TextView) findViewById(R.id.phLabel);
        startWorking = (Button) findViewById(R.id.startWorking);
        String mess = getString(R.string.your_phone_number) + " " + phoneNo + " " + getString(R.string.reg_system);
        phLabel.setText(mess);
        startWorking.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startWorking:
                Intent intent = new Intent(OTPSuccessActivity.this, HomeActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the home screen
                // does not return here.
                finish();
                break;

        }
    }
}
