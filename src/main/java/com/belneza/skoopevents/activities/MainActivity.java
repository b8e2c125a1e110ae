/*
 * Drives the logged-out flows from one click handler that checks the fields in order, checks the
 * connection, and then calls one network method. Each network method shows a non-cancelable
 * progress dialog, sends its request through RestClient, and treats a reply whose success is "1"
 * as done. Sign-up is a chain: lookForCollege hands the college id to signUp, and signUp stores
 * the returned profile in signupProfile and shows the verify part. checkVerificationCode sends
 * that profile's id with the code, and on success calls logIn with the e-mail and password still
 * in the sign-up fields. So a code can only be checked after a successful sign-up on this screen.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.LookForCollegePojo;
import com.belneza.skoopevents.pojo.UserLoginPojo;
import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * The logged-out entry: log in, sign up (college looked up from the e-mail, then a verification
 * code) and forgot password, as parts of one screen of which one is shown at a time. A
 * successful log-in saves the user in PrefsManager and opens HeartBeatActivity.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * The four parts of the screen; showPart keeps exactly one of them visible.
	 */
	private LinearLayout ll_login, ll_signup, ll_verify, ll_forgotPassword;
	private EditText et_loginEmail, et_loginPassword, et_username, et_signupEmail, et_signupPassword,
			et_verificationCode, et_forgotEmail;
	private RadioButton rb_male, rb_female;
	private Button bt_login, bt_signup, bt_verify, bt_forgotPassword;
	private TextView tv_forgotPassword, tv_showSignup, tv_showLogin;
	private PrefsManager mPrefsManager;
	private ConnectionDetector cd;
	/**
	 * The profile the sign-up answered with; its id goes with the verification code.
	 */
	private UserProfile signupProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every findViewById below looks in this layout, so this call has to come first or the
		// lookups return null.
		setContentView(R.layout.main_layout);

		//-----------------------Google Analytics
		EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
		application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
		//-----------------------

		cd = new ConnectionDetector(this);
		mPrefsManager = new PrefsManager(this);

		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		ll_signup = (LinearLayout) findViewById(R.id.ll_signup);
		ll_verify = (LinearLayout) findViewById(R.id.ll_verify);
		ll_forgotPassword = (LinearLayout) findViewById(R.id.ll_forgotPassword);
		et_loginEmail = (EditText) findViewById(R.id.et_loginEmail);
		et_loginPassword = (EditText) findViewById(R.id.et_loginPassword);
		et_username = (EditText) findViewById(R.id.et_username);
		et_signupEmail = (EditText) findViewById(R.id.et_signupEmail);
		et_signupPassword = (EditText) findViewById(R.id.et_signupPassword);
		et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);
		et_forgotEmail = (EditText) findViewById(R.id.et_forgotEmail);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_signup = (Button) findViewById(R.id.bt_signup);
		bt_verify = (Button) findViewById(R.id.bt_verify);
		bt_forgotPassword = (Button) findViewById(R.id.bt_forgotPassword);
		tv_forgotPassword = (TextView) findViewById(R.id.tv_forgotPassword);
		tv_showSignup = (TextView) findViewById(R.id.tv_showSignup);
		tv_showLogin = (TextView) findViewById(R.id.tv_showLogin);

		bt_login.setOnClickListener(this);
		bt_signup.setOnClickListener(this);
		bt_verify.setOnClickListener(this);
		bt_forgotPassword.setOnClickListener(this);
		tv_forgotPassword.setOnClickListener(this);
		tv_showSignup.setOnClickListener(this);
		tv_showLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All seven listeners set in onCreate come here and are told apart by view id.
		switch (v.getId()) {
		case R.id.bt_login:
			// Checks run in field order and only the first failure is shown.
			if (et_loginEmail.getText().toString().trim().isEmpty()) {
				Toast.makeText(MainActivity.this, "Please enter your email", Toast.LENGTH_LONG).show();
			} else if (et_loginPassword.getText().toString().trim().isEmpty()) {
				Toast.makeText(MainActivity.this, "Please enter your password", Toast.LENGTH_LONG).show();
			} else if (cd.isConnectingToInternet()) {
				// Both values are trimmed before sending, so spaces at the ends of a typed
				// password never reach the server.
				logIn(et_loginEmail.getText().toString().trim(), et_loginPassword.getText().toString().trim());
			} else {
				cd.showNoInternetDialog();
			}
			break;
		case R.id.bt_signup:
			if (et_username.getText().toString().trim().isEmpty()) {
				Toast.makeText(MainActivity.this, "Please enter a username", Toast.LENGTH_LONG).show();
			} else if (et_signupEmail.getText().toString().trim().isEmpty()) {
				Toast.makeText(MainActivity.this, "Please enter your college email", Toast.LENGTH_LONG).show();
			} else if (!Patterns.EMAIL_ADDRESS.matcher(et_signupEmail.getText().toString().trim()).matches()) {
				Toast.makeText(MainActivity.this, "Email is not valid", Toast.LENGTH_LONG).show();
			} else if (et_signupPassword.getText().toString().trim().isEmpty()) {
				Toast.makeText(MainActivity.this, "Please enter a password", Toast.LENGTH_LONG).show();
			} else if (cd.isConnectingToInternet()) {
				lookForCollege();
			} else {
				cd.showNoInternetDialog();
			}
			break;
		case R.id.bt_verify:
			if (et_verificationCode.getText().toString().trim().isEmpty()) {
				Toast.makeText(MainActivity.this, "Please enter the verification code", Toast.LENGTH_LONG).show();
			} else if (cd.isConnectingToInternet()) {
				checkVerificationCode();
			} else {
				cd.showNoInternetDialog();
			}
			break;
		case R.id.bt_forgotPassword:
			if (et_forgotEmail.getText().toString().trim().isEmpty()) {
				Toast.makeText(MainActivity.this, "Please enter your email", Toast.LENGTH_LONG).show();
			} else if (cd.isConnectingToInternet()) {
				forgotPassword();
			} else {
				cd.showNoInternetDialog();
			}
			break;
		case R.id.tv_forgotPassword:
			showPart(ll_forgotPassword);
			break;
		case R.id.tv_showSignup:
			showPart(ll_signup);
			break;
		case R.id.tv_showLogin:
			showPart(ll_login);
			break;
		}
	}

	/**
	 * Shows one part of the screen and hides the others; every part but log in offers the way back.
	 */
	private void showPart(LinearLayout part) {
		// Example: showPart(ll_verify) hides log in, sign-up and forgot password, shows verify,
		// and shows tv_showLogin because the part is not ll_login.
		ll_login.setVisibility(part == ll_login ? View.VISIBLE : View.GONE);
		ll_signup.setVisibility(part == ll_signup ? View.VISIBLE : View.GONE);
		ll_verify.setVisibility(part == ll_verify ? View.VISIBLE : View.GONE);
		ll_forgotPassword.setVisibility(part == ll_forgotPassword ? View.VISIBLE : View.GONE);
		tv_showLogin.setVisibility(part == ll_login ? View.GONE : View.VISIBLE);
	}

	/**
	 * Used by the log-in and, with the sign-up's e-mail and password, after verification.
	 */
	private void logIn(String email, String password) {
		final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
		// The dialog cannot be dismissed by the user, which blocks further taps until success or
		// failure dismisses it.
		pDialog.setCancelable(false);
		pDialog.show();
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("email", new TypedString(email));
		data.addPart("password", new TypedString(password));
		RestClient.get().userLogin(data, new Callback<UserLoginPojo>() {

			@Override
			public void success(UserLoginPojo userLoginPojo, Response response) {
				try {
					// Success is compared as the string "1"; any other value shows the server's
					// message. An exception inside the try, such as a missing field, is only
					// printed, and the dialog is still dismissed after the catch.
					if (userLoginPojo.getSuccess().equals("1")) {
						UserProfile profile = userLoginPojo.getProfile();
						mPrefsManager.saveUserId(profile.getId());
						mPrefsManager.saveCollegeId(profile.getCollege_id());
						mPrefsManager.saveUserProfile(profile);
						// The login status is saved after the id, college id and profile.
						mPrefsManager.saveLoginStatus(true);
						startActivity(new Intent(MainActivity.this, HeartBeatActivity.class));
						overridePendingTransition(0, 0);
						// Finishing removes this screen, so Back from HeartBeatActivity does not
						// return to the log-in form.
						finish();
					} else {
						Toast.makeText(MainActivity.this, userLoginPojo.getMsg(), Toast.LENGTH_LONG).show();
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
	}

	/**
	 * The college comes from the e-mail's domain. With none found, the user is offered the
	 * nomination form instead of the sign-up.
	 */
	private void lookForCollege() {
		final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.show();
		RestClient.get().lookForCollege(et_signupEmail.getText().toString().trim(), new Callback<LookForCollegePojo>() {

			@Override
			public void success(LookForCollegePojo lookForCollegePojo, Response response) {
				// Dismissed before branching because signUp shows a progress dialog of its own.
				pDialog.dismiss();
				try {
					if (lookForCollegePojo.getSuccess().equals("1")) {
						// The college id found for the e-mail's domain becomes the college_id part
						// of the sign-up form.
						signUp(lookForCollegePojo.getCollege_id());
					} else {
						new AlertDialog.Builder(MainActivity.this)
								.setMessage(lookForCollegePojo.getMsg())
								.setPositiveButton("Nominate", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// This screen is not finished, so leaving the nomination
										// form returns to the sign-up part with its fields as
										// typed.
										startActivity(new Intent(MainActivity.this, NominationActivity.class));
										overridePendingTransition(0, 0);
									}
								})
								.setNegativeButton("Cancel", null)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				pDialog.dismiss();
				cd.showRetrofitErrorToast();
			}
		});
	}

	/**
	 * The form is built from the sign-up fields as they are when the lookup answers, not as they
	 * were when the button was pressed.
	 */
	private void signUp(String collegeId) {
		final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.show();
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("username", new TypedString(et_username.getText().toString().trim()));
		data.addPart("email", new TypedString(et_signupEmail.getText().toString().trim()));
		data.addPart("password", new TypedString(et_signupPassword.getText().toString().trim()));
		data.addPart("college_id", new TypedString(collegeId));
		// The gender is optional: sent only when one is chosen.
		if (rb_male.isChecked()) {
			data.addPart("gender", new TypedString("Male"));
		} else if (rb_female.isChecked()) {
			data.addPart("gender", new TypedString("Female"));
		}
		RestClient.get().userSignup(data, new Callback<UserLoginPojo>() {

			@Override
			public void success(UserLoginPojo userLoginPojo, Response response) {
				try {
					// The server's message is shown whatever the outcome; on success it tells
					// where the code was sent.
					Toast.makeText(MainActivity.this, userLoginPojo.getMsg(), Toast.LENGTH_LONG).show();
					if (userLoginPojo.getSuccess().equals("1")) {
						// Kept for checkVerificationCode, which reads its id as the user_id part.
						signupProfile = userLoginPojo.getProfile();
						showPart(ll_verify);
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
	}

	private void checkVerificationCode() {
		final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.show();
		MultipartTypedOutput data = new MultipartTypedOutput();
		// signupProfile is set before the verify part is shown, and the verify button is only
		// reachable from that part.
		data.addPart("user_id", new TypedString(signupProfile.getId()));
		data.addPart("key", new TypedString(et_verificationCode.getText().toString().trim()));
		RestClient.get().checkVerificationCode(data, new Callback<CommonPojo>() {

			@Override
			public void success(CommonPojo commonPojo, Response response) {
				// Dismissed first because logIn shows its own dialog.
				pDialog.dismiss();
				try {
					if (commonPojo.getSuccess().equals("1")) {
						// The sign-up fields are read again here, so an e-mail or password edited
						// after sign-up is what gets sent.
						logIn(et_signupEmail.getText().toString().trim(), et_signupPassword.getText().toString().trim());
					} else {
						Toast.makeText(MainActivity.this, commonPojo.getMsg(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				pDialog.dismiss();
				cd.showRetrofitErrorToast();
			}
		});
	}

	private void forgotPassword() {
		final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.show();
		// The e-mail goes as a plain call argument here, not as a multipart form like log in and
		// sign-up.
		RestClient.get().forgotPassword(et_forgotEmail.getText().toString().trim(), new Callback<CommonPojo>() {

			@Override
			public void success(CommonPojo commonPojo, Response response) {
				try {
					// The server's message is shown on success and on failure alike; only success
					// switches back to the log-in part.
					Toast.makeText(MainActivity.this, commonPojo.getMsg(), Toast.LENGTH_LONG).show();
					if (commonPojo.getSuccess().equals("1")) {
						showPart(ll_login);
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
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics counts the time this screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
