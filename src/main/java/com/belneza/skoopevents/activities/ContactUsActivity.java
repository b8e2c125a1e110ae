/*
 * Lets the user send a question or feedback to the server, and closes the screen once the server
 * accepts it. onClick checks the trimmed text and connectivity, then posts the text with the
 * stored user id through RestClient. A non-cancelable progress dialog blocks input until the
 * callback dismisses it. onStart and onStop report the screen's visibility to Google Analytics.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactUsActivity extends Activity implements View.OnClickListener {

	private EditText et_feedback;
	private ImageView iv_back;
	private TextView tv_heading;
	private Button bt_send;
	private ConnectionDetector cd;
	private PrefsManager mPrefsManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_layout);
		EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
		// Asks the application for its app tracker before the views are set up.
		application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
		cd = new ConnectionDetector(this);
		mPrefsManager = new PrefsManager(this);

		tv_heading = (TextView) findViewById(R.id.tv_heading);
		tv_heading.setText("Contact");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		bt_send = (Button) findViewById(R.id.bt_contact);

		iv_back.setOnClickListener(this);
		bt_send.setOnClickListener(this);



	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bt_contact:
			// Whitespace-only input counts as empty, so nothing is sent; the same trimmed text is
			// what gets posted.
			if(et_feedback.getText().toString().trim().isEmpty()){
				Toast.makeText(this, "Ask a question or provide feedback!",Toast.LENGTH_SHORT).show();
			}else{
				if (cd.isConnectingToInternet()) {
					// A new dialog is created for each send and captured by the callback, so each
					// request dismisses its own dialog.
					final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
					pDialog.setCancelable(false);
					pDialog.show();
					RestClient.get().contactUs(mPrefsManager.getUserId(), et_feedback.getText().toString().trim(), new Callback<CommonPojo>() {

						@Override
						public void success(CommonPojo commonPojo,Response arg1) {
							try {
								// The server message is shown whether or not the request
								// succeeded; only a success value of "1" closes the screen, so on
								// failure the typed text stays for another try.
								Toast.makeText(ContactUsActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
								if (commonPojo.getSuccess().equals("1")) {
									finish();
									overridePendingTransition(0, 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							pDialog.dismiss();
						}

						@Override
						public void failure(RetrofitError error) {
							pDialog.dismiss();
							cd.showRetrofitErrorToast();
						}
					});
				} else {
					cd.showNoInternetDialog();
				}

			}
			break;
		case R.id.iv_back:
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
		// Paired with reportActivityStop in onStop, so analytics covers only the time the screen
		// is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
