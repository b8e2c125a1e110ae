/*
 * Collects a university nomination form and submits it through the REST client. onClick checks
 * that the name and email are filled and that the email is well formed, and shows a toast for the
 * first problem it finds. Only then, and only when online, does it send all six trimmed fields;
 * the other four fields may be empty. The activity closes only when the server reports success.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NominationActivity extends Activity implements OnClickListener {

	private TextView tv_nominate;
	private EditText et_UniversityName,et_address,et_city,et_state,et_country,et_universityEmail;
	private ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nominationform_layout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 

		cd = new ConnectionDetector(this);
		tv_nominate = (TextView) findViewById(R.id.tv_nominate);
		et_UniversityName = (EditText) findViewById(R.id.et_universityName);
		et_address = (EditText) findViewById(R.id.et_address);
		et_city = (EditText) findViewById(R.id.et_city);
		et_state = (EditText) findViewById(R.id.et_state);
		et_country = (EditText) findViewById(R.id.et_country);
		et_universityEmail = (EditText) findViewById(R.id.et_universityEmail);

		tv_nominate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The checks run in order and stop at the first failure: empty name, empty email, then
		// email format. The connectivity check comes last, so the no-internet dialog appears only
		// for a valid form.
		if (et_UniversityName.getText().toString().trim().isEmpty()) {
			Toast.makeText(NominationActivity.this, "Please enter name of the university", Toast.LENGTH_LONG)
			.show();
		}else if(et_universityEmail.getText().toString().trim().isEmpty()){
			Toast.makeText(NominationActivity.this, "Please enter your university email", Toast.LENGTH_LONG)
			.show();
		}else if (!isValidEmail(et_universityEmail.getText().toString().trim())) {
			// check for a valid email address
			Toast.makeText(NominationActivity.this, "Email is not valid",
					Toast.LENGTH_LONG).show();
		}else if (cd.isConnectingToInternet()) {
			
			// Each submit creates a new non-cancelable dialog that blocks the form while the
			// request is pending; both callbacks close over this local instance.
			final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
			pDialog.setCancelable(false);
			pDialog.show();
			RestClient.get().nominateSchool(
					et_UniversityName.getText().toString().trim(),
					et_address.getText().toString().trim(),
					et_city.getText().toString().trim(),
					et_state.getText().toString().trim(),
					et_country.getText().toString().trim(),
					et_universityEmail.getText().toString().trim(),
					new Callback<CommonPojo>() {
						@Override
						public void success(CommonPojo commonPojo,
								Response arg1) {

							try {
								// The server message is shown whatever the outcome, and finish()
								// follows only when getSuccess() is "1".
								Toast.makeText(NominationActivity.this,
										commonPojo.getMsg(), Toast.LENGTH_LONG).show();
								if(commonPojo.getSuccess().equals("1")) {
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// This line is reached even when the try block throws, so the dialog
							// closes after every success callback.
							pDialog.dismiss();
						}

						@Override
						public void failure(RetrofitError error) {
							pDialog.dismiss();
							cd.showRetrofitErrorToast();
						}
					});
		}else{
			cd.showNoInternetDialog();
		}
	}

	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

}
