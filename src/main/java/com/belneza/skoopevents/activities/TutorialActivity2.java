package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Tutorial opened from Settings. Next steps through the pages and closes the screen on the last
 * one. Skip closes it at once.
 */
public class TutorialActivity2 extends Activity implements View.OnClickListener {

    private static final int[] PAGE_IMAGES = {R.drawable.tutorial_page1, R.drawable.tutorial_page2,
            R.drawable.tutorial_page3};
    private static final String[] PAGE_CAPTIONS = {
            "Heartbeat shows what is happening at your college. Like, comment and vote on posts.",
            "Post a status, sell or trade in the Bazaar, announce events and create polls.",
            "Chat with people and groups, and follow likes and comments on your posts in Alerts."};

    private ImageView iv_tutorial;
    private TextView tv_caption, tv_skip;
    private Button bt_next;
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tutorial_layout);

        EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
        application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

        iv_tutorial = (ImageView) findViewById(R.id.iv_tutorial);
        tv_caption = (TextView) findViewById(R.id.tv_caption);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        bt_next = (Button) findViewById(R.id.bt_next);

        tv_skip.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        showPage();
    }

    private void showPage() {
        iv_tutorial.setImageResource(PAGE_IMAGES[page]);
        tv_caption.setText(PAGE_CAPTIONS[page]);
        bt_next.setText(page == PAGE_IMAGES.length - 1 ? "Done" : "Next");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                if (page < PAGE_IMAGES.length - 1) {
                    page++;
                    showPage();
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.tv_skip:
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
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
