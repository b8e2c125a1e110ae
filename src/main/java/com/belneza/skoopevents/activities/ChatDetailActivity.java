/*
 * Shows the details screen for a one-to-one chat with the friend passed in the intent. The screen
 * is a grid of that chat's stored attachments under a header whose options label opens a dialog.
 * onCreate reads the friend id and mute flag from the intent before initialise loads attachments
 * from the local database, so that order matters. The options dialog sends delete or mute/unmute
 * requests through RestClient, with the shared non-cancelable progress dialog showing until the
 * callback dismisses it. Tapping an image attachment opens it full screen and tapping a video
 * opens an external player, but only if the file exists in local chat media storage.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.AttachmentListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.Attachments;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.utilities.DatabaseHandler;
import com.belneza.skoopevents.utilities.GridViewWithHeaderAndFooter;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView iv_back;
	private TextView tv_heading,tv_chatOptions;
	private GridViewWithHeaderAndFooter gv_attachments;
	private String[] chatOptionsUser;
	private ConnectionDetector cd;
	private PrefsManager mPrefsManager;
	private TransparentProgressDialog pDialog;
	private DatabaseHandler handler;
	private AttachmentListAdapter adapter;
	/**
	 * Filled once in initialise and handed to the adapter, so a grid position, minus the header
	 * offset, indexes into this list.
	 */
	private List<Attachments> attachmentsList = new ArrayList<Attachments>();
	/**
	 * Stays empty when the intent has no friend_id, and is then passed unchanged to the database
	 * query and both server calls.
	 */
	private String friend_id = "";
	/**
	 * Holds the value to send on the next mute/unmute request, not the current state; onCreate
	 * inverts the intent value and each successful request flips it again.
	 */
	private String mute = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chatdetail);
		handler = new DatabaseHandler(this);
		cd = new ConnectionDetector(this);
		mPrefsManager = new PrefsManager(this);
		pDialog = new TransparentProgressDialog(this);
		pDialog.setCancelable(false);

		chatOptionsUser = getResources().getStringArray(R.array.chat_options_user);

		if (getIntent().getStringExtra("friend_id")!=null) {
			friend_id = getIntent().getStringExtra("friend_id");
		}
		if (getIntent().getStringExtra("mute")!=null) {
			mute = getIntent().getStringExtra("mute");
			// The extra carries the chat's current state, so it is inverted to get the value to
			// send: a chat arriving with "1" gets "0" here.
			mute = mute.equals("0")?"1":"0"; // 0-->unmute and 1-->mute 
		}

		initialise();
	}

	private void initialise() {

		tv_heading = (TextView) findViewById(R.id.tv_heading);
		tv_heading.setText("Details");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);

		gv_attachments = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_attachments);

		// Must run after onCreate has read friend_id, since the query is keyed on it.
		attachmentsList.addAll(handler.getAttachmentsOfPersonalChat(friend_id));

		View headerView = getLayoutInflater().inflate(R.layout.personalchat_gridview_header, null);


		//initializing header view
		tv_chatOptions = (TextView) headerView.findViewById(R.id.tv_chatOptions);


		// The header takes the first grid positions, which is why onItemClick offsets the position
		// before indexing attachmentsList.
		gv_attachments.addHeaderView(headerView);

		adapter = new AttachmentListAdapter(this, attachmentsList);
		gv_attachments.setAdapter(adapter);

		tv_chatOptions.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		gv_attachments.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chatOptions :
			showChatOptionsDialog();

			break;
		case R.id.iv_back :
			finish();
			// Passing 0, 0 suppresses the transition animation, as is also done after starting the
			// messages screen on chat deletion.
			overridePendingTransition(0, 0);
			break;

		}

	}

	private void showChatOptionsDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setItems(chatOptionsUser,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Indexes follow the chat_options_user array: 0 deletes the chat, 1 sends the
					// mute toggle, 2 only closes the dialog.
					switch (which) {
					case 0 :

						//delete chat
						if (cd.isConnectingToInternet()) {
							pDialog.show();
							RestClient.get().deleteUserChat(mPrefsManager.getUserId(), friend_id, new Callback<CommonPojo>() {
								@Override
								public void success(CommonPojo commonPojo,Response arg1) {
									try {

										// Only "1" counts as success; any other value shows the
										// server message and keeps this screen open. Exceptions
										// here, such as a null success field, are caught so the
										// progress dialog is still dismissed below.
										if (commonPojo.getSuccess().equals("1")) {

											// Local messages are removed only after the server
											// confirms, so a failed request leaves the stored chat
											// in place.
											handler.deleteMessagesOfFriend(friend_id);
											Intent i = new Intent(ChatDetailActivity.this, MessagesActivity.class);
											// On API 11 and up the flags clear the task, so Back
											// from the messages list cannot return to this screen;
											// on older versions the activity is simply started on
											// top of the existing stack.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
														Intent.FLAG_ACTIVITY_CLEAR_TASK);
											}
											startActivity(i);
											overridePendingTransition(0, 0);
										} else {

											Toast.makeText(ChatDetailActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();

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
						}else {
							cd.showNoInternetDialog();
						}
						break;

					case 1 :

						//mute/unmute user
						if (cd.isConnectingToInternet()) {
							pDialog.show();
							// Sends the value held in mute; the field changes only after a
							// successful reply, so a failed call leaves it ready to resend the
							// same request.
							RestClient.get().muteUnmuteUser(mPrefsManager.getUserId(), friend_id, mute, new Callback<CommonPojo>() {
								@Override
								public void success(CommonPojo commonPojo,Response arg1) {
									try {

										if (commonPojo.getSuccess().equals("1")) {

											// Example: a chat opened with mute "1" sends "0"; on
											// success this branch shows the unmuted toast and sets
											// mute to "1" so the next tap mutes.
											if (mute.equals("0")) {
												mute = "1";
												Toast.makeText(ChatDetailActivity.this, "chat unmuted Successfully", Toast.LENGTH_SHORT).show();
											}
											else {
												mute = "0";
												Toast.makeText(ChatDetailActivity.this, "chat muted Successfully", Toast.LENGTH_SHORT).show();
											}

										} else {

											Toast.makeText(ChatDetailActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();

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
						}else {
							cd.showNoInternetDialog();
						}
						break;

					case 2 :
						dialog.dismiss();
						break;
					}
				}
			});


			// create alert dialog
			AlertDialog alertDialog = builder.create();

			//show it
			alertDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			// The code treats the first three grid positions as the header row, so position 3 maps
			// to attachmentsList index 0. The type code then picks image ("2") or video ("3"), and
			// any other type does nothing. A position below 3 gives a negative index, which throws
			// and ends in the catch below.
			if(attachmentsList.get(position-3).getType().equals("2")){

				// The image is opened only when its file is present in local chat media storage,
				// and the full path goes to the viewer as the image_uri extra.
				File image = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA+attachmentsList.get(position-3).getFilename());
				if (image.exists()){

					startActivity(new Intent(this, ShowFullPicActivity.class).
							putExtra("image_uri",EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA+attachmentsList.get(position-3).getFilename()));

				}else{

					showMediaDoesNotExistDialog();

				}
			}else if(attachmentsList.get(position-3).getType().equals("3")){

				File video = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA+attachmentsList.get(position-3).getFilename());
				if (video.exists()){

					Intent playVideoIntent = new Intent();
					playVideoIntent.setAction(Intent.ACTION_VIEW);
					playVideoIntent.setDataAndType(Uri.parse("file://"+EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA+attachmentsList.get(position-3).getFilename()), "video/mp4");
					startActivity(playVideoIntent);
				}else{
					showMediaDoesNotExistDialog();
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-cancelable, so the user must press Ok to close it.
	 */
	private void showMediaDoesNotExistDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder
		.setMessage("The file does not exist on your SD card!")
		.setCancelable(false)
		.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

}
