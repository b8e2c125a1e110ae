/*
 * Lets the logged-in user change their password by entering the old password, the new one and a
 * confirmation. On submit the fields are checked in order, and the first problem found is shown as
 * a toast. If all checks pass, the trimmed new and old passwords are sent to the server under a
 * non-cancellable progress dialog. A success value of "1" closes the screen; otherwise the
 * server's message is shown.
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

public class ChangePasswordActivity extends Activity implements View.OnClickListener{
	
	private Button bt_submit;
	private EditText et_oldpwd,et_newpwd,et_conpwd;
	private PrefsManager mPrefsManager;
	private ConnectionDetector cd;
	private ImageView iv_back;
	private TextView tv_heading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepwd_layout);
		
		//-----------------------Google Analytics
		EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
		application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
		//-----------------------
				
				cd=new ConnectionDetector(this);
				mPrefsManager=new PrefsManager(this);
				
				et_oldpwd=(EditText)findViewById(R.id.et_oldpwd);
				et_newpwd=(EditText)findViewById(R.id.et_newpwd);
				et_conpwd=(EditText)findViewById(R.id.et_conpwd);
				iv_back=(ImageView)findViewById(R.id.iv_back);
				iv_back.setVisibility(View.VISIBLE);
				tv_heading=(TextView)findViewById(R.id.tv_heading);
				tv_heading.setText("Change Password");
				
				bt_submit=(Button)findViewById(R.id.bt_submit);
				bt_submit.setOnClickListener(this);
				iv_back.setOnClickListener(this);
				
	}

	@Override
	public void onClick(View v) {
	
		switch(v.getId()){
		
		case R.id.bt_submit: 
			// Each check runs only if the ones before it passed, so empty fields are reported in
			// order: old, new, then confirm.
			if(et_oldpwd.getText().toString().trim().isEmpty()){
				Toast.makeText(ChangePasswordActivity.this,"Please enter your old password", Toast.LENGTH_LONG).show();
			} else if(et_newpwd.getText().toString().trim().isEmpty()){
				Toast.makeText(ChangePasswordActivity.this,"Please enter your new password", Toast.LENGTH_LONG).show();
			}else if(et_conpwd.getText().toString().trim().isEmpty()){
				Toast.makeText(ChangePasswordActivity.this,"Please confirm your password", Toast.LENGTH_LONG).show();
			} else if(et_newpwd.getText().toString().trim().length()>0&&et_conpwd.getText().toString().trim().length()>0&&!(et_newpwd.getText().toString().equals(et_conpwd.getText().toString()))){
				Toast.makeText(ChangePasswordActivity.this,"Password do not match", Toast.LENGTH_LONG).show();
			} else{			
				if(cd.isConnectingToInternet()){
					// A new dialog is made for each submit, and both callbacks dismiss it.
					final TransparentProgressDialog pDialog=new TransparentProgressDialog(this);
					pDialog.setCancelable(false);
					pDialog.show();
					
					// The new password is passed before the old one.
					RestClient.get().changePassword(mPrefsManager.getUserId(), et_newpwd.getText().toString().trim(),et_oldpwd.getText().toString().trim(), new Callback<CommonPojo>() {

						@Override
						public void success(final CommonPojo commonPojo, Response response) {
							try {								
								if(commonPojo.getSuccess().equals("1")){
									Toast.makeText(ChangePasswordActivity.this, "Your password has been successfully changed", Toast.LENGTH_LONG).show();
									// The screen closes only on success; after a server-side
									// rejection the user stays on the form to try again.
									finish();
									overridePendingTransition(0, 0);
								} else {
									Toast.makeText(ChangePasswordActivity.this, commonPojo.getMsg(), Toast.LENGTH_LONG).show();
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
		}
	}

	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
