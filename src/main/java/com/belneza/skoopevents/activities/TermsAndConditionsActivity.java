package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Shows one of the two documents opened from Settings. Extra "cat" picks it: "privacypolicy" shows
 * the privacy policy, "termsandconditions" the terms and conditions.
 */
public class TermsAndConditionsActivity extends Activity {

    private ImageView iv_back;
    private TextView tv_heading, tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terms_layout);

        EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
        application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_content = (TextView) findViewById(R.id.tv_content);

        if ("privacypolicy".equals(getIntent().getStringExtra("cat"))) {
            tv_heading.setText("Privacy Policy");
            tv_content.setText(R.string.privacy_policy_text);
        } else {
            tv_heading.setText("Terms and Conditions");
            tv_content.setText(R.string.terms_and_conditions_text);
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
