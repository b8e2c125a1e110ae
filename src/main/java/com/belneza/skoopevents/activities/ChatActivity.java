/*
 * Runs a one-to-one chat with the friend whose id arrives in the intent. Messages are read from
 * the local DatabaseHandler into userMessagesList. New server messages are pulled by
 * getUserMessagesList, which polls again after each successful reply until the screen stops.
 * Outgoing messages are stored locally first as unsent, with type codes "1" text, "2" picture, "5"
 * location, "4" audio and "3" video. Text, picture and location go through sendMessage, with one
 * request in flight per type; handleSendMessageResponse marks them sent and sends what is still
 * queued. Audio and video are passed to upload services. Two receivers add pushed messages and
 * redraw after downloads.
 */
package com.belneza.skoopevents.activities;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.ChatListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal.TrackerName;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.PersonalChatPojo;
import com.belneza.skoopevents.pojo.SendMessageUserPojo;
import com.belneza.skoopevents.pojo.UserMessage;
import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.services.AudioUploadService;
import com.belneza.skoopevents.services.VideoUploadService;
import com.belneza.skoopevents.utilities.DatabaseHandler;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class ChatActivity extends Activity implements OnClickListener {
	
	/*********************
	 * UI references.
	 ********************/
	private TextView tv_heading, tv_details;
	private ImageView iv_back, iv_sendMsg, iv_audio, iv_upload;
	private EditText et_msg;
	
	private ListView lv_chatList;

	private Button bt_loadEarlierMsgs;
	
	private ChatListAdapter adapter;
	
	/**************************
	 * variables
	 *************************/
	
	private List<UserMessage> userMessagesList = new ArrayList<UserMessage>();
	/**
	 * Scratch list for one poll's messages before each is saved and shown.
	 */
	private List<UserMessage> tempMessagesList = new ArrayList<UserMessage>();
	/**
	 * Filled again from the database by each sender. Every send call replaces the list object.
	 */
	private List<UserMessage> unsentMessagesList = new ArrayList<UserMessage>();
	/**
	 * Local ids of the messages in the batch just acknowledged, used to mark them sent in memory
	 * and in the database.
	 */
	private List<Integer> idsArray = new ArrayList<Integer>();

	private Calendar c;
	/**
	 * timestamp is the poll cursor: "-1" with no local messages; otherwise the last local
	 * message's id (or "0"), then whatever each poll reply returns. mute is passed through to the
	 * details screen.
	 */
	private String userId = "", friendId = "", username = "",
			timestamp = "-1", fileName = "", mineUserName = "", mineImage = "",
			mute = "0";

	private PrefsManager mPrefsManager;
	private DatabaseHandler handler;
	private ConnectionDetector cd;
	private UserProfile profile;

	private JSONArray messageArray, picArray, locationArray;
	private Bitmap imageBitmap;
	private File file, videoThumbnailFile;
	private String filePath;
	/**
	 * lastInsertId is the database row id of the message just added. It is stored as the message's
	 * own id and sent as "id" so the reply can be matched back.
	 */
	private int orientation, lastInsertId;
	
	private UserMessage userMessage;

	private AnimatorSet animatorSet;

	private SimpleDateFormat sdfTime;
	private SimpleDateFormat sdfDate;

	/**
	 * The three *Sending flags allow at most one request in flight per type. isMediaActivity is
	 * true while a picker, camera or recorder opened from here is in front. isExceptionCaught
	 * stops the send chain after a failed acknowledgement.
	 */
	private boolean isActivityStopped = false, isMediaActivity = false, isTextMsgArraySending = false,
			isPicSending = false, isLocationArraySending = false, isExceptionCaught = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);

		EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
		application.getTracker(TrackerName.APP_TRACKER);

		cd = new ConnectionDetector(this);
		handler = new DatabaseHandler(this);
		mPrefsManager = new PrefsManager(this);
		// The user's own name and image are copied into every outgoing message so it renders like
		// a received one.
		profile = mPrefsManager.getProfile();
		mineUserName = profile.getUsername();
		mineImage = profile.getImage();
		userId = mPrefsManager.getUserId();

		sdfTime = new SimpleDateFormat("hh:mm a");
		sdfDate = new SimpleDateFormat("dd-MMM-yyyy");

		// A missing extra leaves the default of empty string, or "0" for mute.
		if (getIntent().getStringExtra("friend_id") != null)
			friendId = getIntent().getStringExtra("friend_id");

		if (getIntent().getStringExtra("username") != null)
			username = getIntent().getStringExtra("username");

		if (getIntent().getStringExtra("mute") != null)
			mute = getIntent().getStringExtra("mute");

		initialise();
	}

	private void initialise() {
		
		tv_heading = (TextView) findViewById(R.id.tv_heading);
		tv_heading.setText(username);

		tv_details = (TextView) findViewById(R.id.tv_done);
		tv_details.setText("Details");
		tv_details.setVisibility(View.VISIBLE);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_sendMsg = (ImageView) findViewById(R.id.iv_sendMsg);
		iv_audio = (ImageView) findViewById(R.id.iv_audio);
		iv_upload = (ImageView) findViewById(R.id.iv_upload);
		et_msg = (EditText) findViewById(R.id.et_msg);
		lv_chatList = (ListView) findViewById(R.id.lv_chatlist);

		showUserMessages();

		// Swaps the audio button and the send button as the trimmed text goes between empty and
		// non-empty. Each swap shrinks one button to scale 0, hides it, then grows the other with
		// a 100ms overshoot.
		et_msg.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().length() > 0
						&& iv_sendMsg.getVisibility() == View.GONE) {
					// The visibility check runs the animation only on a change of state, not on
					// every keystroke.
					animatorSet = new AnimatorSet();
					animatorSet.playTogether(ObjectAnimator.ofFloat(iv_audio,
							"scaleX", 1f, 0f), ObjectAnimator.ofFloat(
							iv_audio, "scaleY", 1f, 0f));
					animatorSet.addListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							iv_audio.setVisibility(View.GONE);
							iv_sendMsg.setVisibility(View.VISIBLE);
							animatorSet = new AnimatorSet();
							animatorSet.playTogether(ObjectAnimator.ofFloat(
									iv_sendMsg, "scaleX", 0f, 1f),
									ObjectAnimator.ofFloat(iv_sendMsg, "scaleY",
											0f, 1f));
							animatorSet.setDuration(100).setInterpolator(
									new OvershootInterpolator());
							animatorSet.start();
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
					animatorSet.setDuration(100).start();
				} else if (s.toString().trim().length() == 0
						&& iv_audio.getVisibility() == View.GONE) {
					animatorSet = new AnimatorSet();
					animatorSet.playTogether(ObjectAnimator.ofFloat(iv_sendMsg,
							"scaleX", 1f, 0f), ObjectAnimator.ofFloat(
							iv_sendMsg, "scaleY", 1f, 0f));
					animatorSet.addListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							iv_sendMsg.setVisibility(View.GONE);
							iv_audio.setVisibility(View.VISIBLE);
							animatorSet = new AnimatorSet();
							animatorSet.playTogether(ObjectAnimator.ofFloat(
									iv_audio, "scaleX", 0f, 1f),
									ObjectAnimator.ofFloat(iv_audio, "scaleY",
											0f, 1f));
							animatorSet.setDuration(100).setInterpolator(
									new OvershootInterpolator());
							animatorSet.start();
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
					animatorSet.setDuration(100).start();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		iv_sendMsg.setOnClickListener(this);
		iv_audio.setOnClickListener(this);
		iv_upload.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_details.setOnClickListener(this);

	}

	/**
	 * Loads the friend's stored messages. If more exist than MESSAGES_LIMIT_FOR_LOCAL_DATABASE, it
	 * adds a load-earlier header. It sets the poll cursor and, when online, sends each type that
	 * has unsent messages.
	 */
	private void showUserMessages() {
		try {
			
			int count = handler.getCountOfMessagesOfFriend(friendId);

			if (count != 0) {
				userMessagesList = handler.getAllMessagesOfFriend(friendId);
				// The header must be added before setAdapter, which follows, because ListView on
				// older platforms rejects addHeaderView after an adapter is set.
				if (count > EmBazaarConstants.MESSAGES_LIMIT_FOR_LOCAL_DATABASE) {
					bt_loadEarlierMsgs = (Button) getLayoutInflater().inflate(
							R.layout.load_more_header, null);
					lv_chatList.addHeaderView(bt_loadEarlierMsgs);
					bt_loadEarlierMsgs.setOnClickListener(this);
				}
			}
			adapter = new ChatListAdapter(this, userMessagesList, false);
			lv_chatList.setAdapter(adapter);

			if (userMessagesList.size() > 0) {
				timestamp = userMessagesList
						.get(userMessagesList.size() - 1)
						.getId() != null ? userMessagesList
						.get((userMessagesList.size() - 1)).getId()
						: "0";
			} else {
				timestamp = "-1";
			}

			// Unsent messages left from an earlier session are resent here, one call per type
			// code.
			if (cd.isConnectingToInternet()) {

				if (handler.getCountOfUnsentMsgsOfSpecificType(friendId,
						"1") > 0)
					sendUserMessage();

				if (handler.getCountOfUnsentMsgsOfSpecificType(friendId,
						"2") > 0)
					sendPicture();

				if (handler.getCountOfUnsentMsgsOfSpecificType(friendId,
						"5") > 0)
					sendUserLocation();

				if (handler.getCountOfUnsentMsgsOfSpecificType(friendId,
						"4") > 0)
					sendAudio();

				if (handler.getCountOfUnsentMsgsOfSpecificType(friendId,
						"3") > 0)
					sendVideo();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Records that this friend's chat is open, in shared prefs, for code elsewhere that reads
		// it; onStop clears it.
		mPrefsManager.saveInPersonalChat(true);
		mPrefsManager.saveInPersonalChatFriendId(friendId);

		isActivityStopped = false;

		// Polling starts, or restarts, each time the screen comes to the front.
		getUserMessagesList();

		// Both receivers are registered here and unregistered in onPause, unless a media screen is
		// open.
		registerReceiver(broadcastMessageReceiver, new IntentFilter(
				"BroadcastUserMsg"));
		registerReceiver(refreshDownloads, new IntentFilter(
				"refresh_downloads"));
	}

	/**
	 * One poll with the current cursor. On success the cursor advances, new messages are saved and
	 * shown, and the method calls itself again. The chain ends when isActivityStopped is true, on
	 * a network failure, or when offline.
	 */
	private void getUserMessagesList() {

		if (cd.isConnectingToInternet()) {
			RestClient
					.get()
					.getUserMessagesListing(
							userId,
							friendId,
							EmBazaarApplicationGlobal.getGMT(),
							timestamp,
							new Callback<PersonalChatPojo>() {

								@Override
								public void success(
										PersonalChatPojo personalChatPojo,
										Response arg1) {
									try {
										if (personalChatPojo.getSuccess()
												.equals("1")) {
											// The reply's timestamp becomes the cursor for the
											// next poll, so messages already fetched are not
											// returned again.
											timestamp = personalChatPojo
													.getTimestamp();
											tempMessagesList.clear();
											tempMessagesList
													.addAll(personalChatPojo
															.getMessages());
											if (tempMessagesList.size() > 0) {

												UserMessage userMessage;
												Calendar c = Calendar
														.getInstance();
												for (int i = 0; i < tempMessagesList
														.size(); i++) {
													userMessage = tempMessagesList
															.get(i);
													// Received messages are stamped with this device's
													// current time and date before they are stored.
													userMessage
															.setTime(sdfTime
																	.format(c
																			.getTime()));
													userMessage
															.setLocal(sdfDate
																	.format(c
																			.getTime()));

													// A message is shown only when addMessage returns
													// zero or more, so the list shows only what was
													// stored.
													if (handler
															.addMessage(userMessage) >= 0) {
														userMessagesList
																.add(userMessage);
														adapter.notifyDataSetChanged();
														setListViewSelection();
													}
												}
											}
										} else if (personalChatPojo
												.getSuccess().equals("2")) {
											isActivityStopped = true;
											Toast.makeText(
													ChatActivity.this,
													personalChatPojo.getMsg(),
													Toast.LENGTH_SHORT).show();
											closeActivity();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}

									// Runs after both success codes and after exceptions, so
									// polling continues until the screen stops.
									if (!isActivityStopped) {
										getUserMessagesList();
									}

								}

								// A failed poll is not retried; polling resumes on the next
								// onResume.
								@Override
								public void failure(RetrofitError arg0) {
								}
							});
		}
	}

	/**
	 * Scrolls to the newest message only if the user is within 10 rows of the end. With 50
	 * messages, a last visible position of 42 (at least 40) scrolls to 49; a position of 30 leaves
	 * the view alone.
	 */
	private void setListViewSelection() {
		try {
			if (lv_chatList.getLastVisiblePosition() >= userMessagesList.size() - 10) {
				lv_chatList.setSelection(userMessagesList.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While a picker, camera or recorder is in front, the receivers stay registered so pushed
		// messages still reach the list.
		if (!isMediaActivity) {
			unregisterReceiver(broadcastMessageReceiver);
			unregisterReceiver(refreshDownloads);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(ChatActivity.this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(ChatActivity.this).reportActivityStop(this);
		// Stops the poll chain after its current request.
		isActivityStopped = true;

		mPrefsManager.saveInPersonalChat(false);
		// The friend id is kept while a media screen is open, so this chat still counts as the
		// open one.
		if (!isMediaActivity)
			mPrefsManager.saveInPersonalChatFriendId("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_upload:
			showUploadOptionsDialog();
			break;

		case R.id.iv_audio:
			isMediaActivity = true;
			startActivityForResult(new Intent(ChatActivity.this,
					RecordAudioActivity.class), EmBazaarConstants.ACTION_RECORD_AUDIO);
			break;

		// A message is saved as unsent first, then shown, then sent. sendUserMessage reads unsent
		// rows from the database, so saving must come first.
		case R.id.iv_sendMsg:
			if (et_msg.getText().toString().trim().length() > 0) {
				Calendar c = Calendar.getInstance();
				userMessage = new UserMessage(null, friendId, userId, "1",
						et_msg.getText().toString().trim(), "1", "", "y", "",
						mineUserName, mineImage, "", "0", sdfTime.format(c
								.getTime()), sdfDate.format(c.getTime()), "0");

				// The row id becomes the message's own id, which handleSendMessageResponse later
				// matches to mark it sent.
				lastInsertId = (int) handler
						.addMessage(userMessage);
				userMessage.setMine_databse_msg_id(lastInsertId);
				userMessagesList.add(userMessage);
				adapter.notifyDataSetChanged();
				lv_chatList.setSelection(userMessagesList
						.size() - 1);
				et_msg.setText("");
				sendUserMessage();
			}
			break;

		// Fetches the next older page from the database, using the count already shown as the
		// offset.
		case R.id.bt_loadEarlierMsgs:
			bt_loadEarlierMsgs.setText("Loading..");
			ArrayList<UserMessage> tempList = handler
					.getPreviousMessagesOfFriend(
							friendId, userMessagesList.size());
			if (tempList.size() > 0) {
				// A page shorter than the limit means no more remain, so the header is removed.
				if (tempList.size() < EmBazaarConstants.MESSAGES_LIMIT_FOR_LOCAL_DATABASE)
					lv_chatList.removeHeaderView(bt_loadEarlierMsgs);

				// The first row's top offset is taken before inserting, so the visible position
				// can be restored afterwards.
				int top;
				View view = lv_chatList.getChildAt(0);
				if (view == null) {
					top = 0;
				} else {
					top = view.getTop();
				}

				// Each message is inserted at index 0, so the page's last element ends up at the
				// top and the page appears in reverse of its fetched order.
				for (int i = 0; i < tempList.size(); i++)
					userMessagesList.add(0, tempList.get(i));

				adapter.notifyDataSetChanged();
				// Moves the list back by the number of inserted rows at the saved offset, so the
				// new messages appear above instead of pushing the view.
				lv_chatList.setSelectionFromTop(tempList.size(), top);
			} else {
				lv_chatList.removeHeaderView(bt_loadEarlierMsgs);
			}
			bt_loadEarlierMsgs.setText("Load Earlier Messages");
			break;

		case R.id.iv_back:
			closeActivity();
			break;

		case R.id.tv_done:
			Intent i = new Intent(ChatActivity.this, ChatDetailActivity.class);
			i.putExtra("friend_id", friendId);
			i.putExtra("mute", mute);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * When opened from a message notification, it starts the message list as a new task and clears
	 * the old one. Otherwise the screen just finishes. On any error it still opens the message
	 * list.
	 */
	private void closeActivity() {
		try {
			if (getIntent().getBooleanExtra("fromMsgNotification",
					false)) {
				Intent i = new Intent(ChatActivity.this,
						MessagesActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices start the
				// list without flags.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(i);
				overridePendingTransition(0, 0);
			} else {
				finish();
				overridePendingTransition(0, 0);
			}
		} catch (Exception e) {
			Intent intent = new Intent(ChatActivity.this,
					MessagesActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeActivity();
	}
	
	/**
	 * Bottom dialog with a transparent background offering gallery, camera, location, video and
	 * cancel. Each option dismisses the dialog first.
	 */
	private void showUploadOptionsDialog() {
		final Dialog dialog = new Dialog(ChatActivity.this,
				R.style.uploadOptionsDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = getLayoutInflater().inflate(
				R.layout.dialog_chat_upload_options, null);

		view.findViewById(R.id.tv_gallery).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Set before each media screen starts, so onPause keeps the receivers and
						// onStop keeps the friend id.
						isMediaActivity = true;
						startActivityForResult(
								new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
								EmBazaarConstants.RESULT_LOAD_IMAGE);
					}
				});

		view.findViewById(R.id.tv_camera).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
							isMediaActivity = true;
							Intent takePictureIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							try {
								File f = setUpPhotoFile();
								filePath = f.getAbsolutePath();
								takePictureIntent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(f));
							} catch (IOException e) {
								e.printStackTrace();
								filePath = null;
							}
							startActivityForResult(takePictureIntent, EmBazaarConstants.CAMERA_REQUEST);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		view.findViewById(R.id.tv_location).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						getMyLocation();
					}
				});

		view.findViewById(R.id.tv_captureVideo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						isMediaActivity = true;
						startActivityForResult(new Intent(
								ChatActivity.this, RecordVideoChatActivity.class),
								EmBazaarConstants.CAMERA_CAPTURE_VIDEO);
					}
				});

		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Uses the last location the app stored globally. The message body is "latitude,longitude"
	 * with type "5". With no location yet, the user is prompted to open location settings.
	 */
	private void getMyLocation() {
		if (EmBazaarApplicationGlobal.getLocation() != null) {
			
			Location location = EmBazaarApplicationGlobal.getLocation();

			c = Calendar.getInstance();
			userMessage = new UserMessage(null, friendId, userId, "5",
					(location.getLatitude() + "," + location.getLongitude()),
					"1", "", "y", "", mineUserName, mineImage, "", "0", sdfTime
							.format(c.getTime()), sdfDate.format(c.getTime()),
					"0");

			lastInsertId = (int) handler
					.addMessage(userMessage);
			userMessage.setMine_databse_msg_id(lastInsertId);
			userMessagesList.add(userMessage);
			adapter.notifyDataSetChanged();
			lv_chatList.setSelection(userMessagesList.size() - 1);

			sendUserLocation();

		} else {
			showSettingsAlert();
		}
	}

	private void showSettingsAlert() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ChatActivity.this);

		alertDialog.setTitle("Enable location settings");
		alertDialog.setCancelable(false);
		alertDialog
				.setMessage("You should enable your location settings for sharing your location..!!");

		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);

					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	/**
	 * Creates an empty .jpg for the camera in the parent folder of the photos path. Its name holds
	 * the friend id and time. Returns null if storage is not mounted or the folder is missing and
	 * cannot be created.
	 */
	private File setUpPhotoFile() throws IOException {

		File f = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File file = new File(
					EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PHOTOS);
			File albumF = file.getParentFile();

			if (albumF != null) {
				if (!albumF.mkdirs()) {
					if (!albumF.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}

			// createTempFile adds a unique part between prefix and suffix, so two shots in the
			// same millisecond still get different files.
			f = File.createTempFile("IMG_" + friendId
					+ System.currentTimeMillis() + "_", ".jpg", albumF);

		} else {
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}
		return f;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Cleared before anything else, because a result means the media screen has closed.
			isMediaActivity = false;

			if (resultCode == Activity.RESULT_OK) {

				// A gallery pick supplies its path through the media store's DATA column; a camera
				// result relies on filePath set when the camera was started.
				if (requestCode == EmBazaarConstants.RESULT_LOAD_IMAGE) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					filePath = cursor.getString(columnIndex);
					cursor.close();
				}

				// imageBitmap is reset first so a failed decode cannot resend the previous
				// picture.
				if (requestCode == EmBazaarConstants.RESULT_LOAD_IMAGE || requestCode == EmBazaarConstants.CAMERA_REQUEST) {
					imageBitmap = null;

					if (filePath != null) {
						int orientation = 0;

						try {
							// Read the image's EXIF orientation
							ExifInterface exif = new ExifInterface(filePath);
							orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);
						} catch (IOException e) {
							e.printStackTrace();
						}

						try {

							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(filePath, options);

							// The target is a square of the chat image width. The decode is
							// subsampled by calculateInSampleSize and then rotated upright from
							// EXIF.
							int w = (int) getResources().getDimension(
									R.dimen.chat_post_image_width);
							options.inSampleSize = calculateInSampleSize(
									options, w, w);
							options.inJustDecodeBounds = false;
							imageBitmap = BitmapFactory.decodeFile(filePath,
									options);

							if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								imageBitmap = Bitmap.createBitmap(imageBitmap,
										0, 0, imageBitmap.getWidth(),
										imageBitmap.getHeight(), matrix, true);
							} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
								Matrix matrix = new Matrix();
								matrix.postRotate(270);
								imageBitmap = Bitmap.createBitmap(imageBitmap,
										0, 0, imageBitmap.getWidth(),
										imageBitmap.getHeight(), matrix, true);
							} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
								Matrix matrix = new Matrix();
								matrix.postRotate(180);
								imageBitmap = Bitmap.createBitmap(imageBitmap,
										0, 0, imageBitmap.getWidth(),
										imageBitmap.getHeight(), matrix, true);
							}

						} catch (OutOfMemoryError e) {
							imageBitmap = null;
							e.printStackTrace();
						} catch (Exception e) {
							imageBitmap = null;
							e.printStackTrace();
						}
					}

					if (imageBitmap != null) {
						// The scaled JPEG is written to the cache and then moved into the
						// personal-chat media folder under the same name. Only that name is stored
						// as the message body; sendPicture rebuilds the full path from it.
						file = getTempFile(imageBitmap);
						FileUtils
								.moveFile(
										file,
										new File(
												EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA
														+ file.getName()));

						c = Calendar.getInstance();
						// Type "2" with the file name as the body, saved as unsent, shown, then
						// sent.
						userMessage = new UserMessage(null, friendId, userId, "2",
								file.getName(), "1", "", "y", "", mineUserName,
								mineImage, "", "0", sdfTime
										.format(c.getTime()), sdfDate
										.format(c.getTime()), "0");

						lastInsertId = (int) handler
								.addMessage(userMessage);
						userMessage.setMine_databse_msg_id(lastInsertId);
						userMessagesList.add(userMessage);
						adapter.notifyDataSetChanged();
						lv_chatList.setSelection(userMessagesList.size() - 1);

						sendPicture();
					}
				}

				// The recorder returns the file path in the audioPath extra. Only the file name is
				// stored as type "4". Upload is done by AudioUploadService.
				if (requestCode == EmBazaarConstants.ACTION_RECORD_AUDIO) {

					if (data.getStringExtra("audioPath") != null) {
						file = new File(data.getStringExtra("audioPath"));

						c = Calendar.getInstance();
						userMessage = new UserMessage(null, friendId, userId, "4",
								file.getName(), "1", "", "y", "", mineUserName,
								mineImage, "", "0", sdfTime.format(c.getTime()),
								sdfDate.format(c.getTime()), "0");

						lastInsertId = (int) handler
								.addMessage(userMessage);
						userMessage.setMine_databse_msg_id(lastInsertId);
						userMessagesList.add(userMessage);
						adapter.notifyDataSetChanged();
						lv_chatList.setSelection(userMessagesList.size() - 1);

						sendAudio();
					} else {
						Toast.makeText(
								ChatActivity.this,
								"Oops There might be some problem..try again later..!!",
								Toast.LENGTH_LONG).show();
					}
				}

				// The video path comes from the videoPath extra. A thumbnail is written first so
				// its name can be stored with the type "3" message.
				if (requestCode == EmBazaarConstants.CAMERA_CAPTURE_VIDEO) {

					if (data.getStringExtra("videoPath") != null) {

						file = new File(data.getStringExtra("videoPath"));
						// If thumbnail setup returns null, the getName call below throws, and the
						// outer catch drops the message.
						videoThumbnailFile = setUpVideoThumbnailFile();
						getVideoThumbNail(data.getStringExtra("videoPath"),
								videoThumbnailFile);

						c = Calendar.getInstance();
						userMessage = new UserMessage(null, friendId, userId, "3",
								file.getName(), "1", "", "y",
								videoThumbnailFile.getName(), mineUserName,
								mineImage, "", "0", sdfTime.format(c.getTime()),
								sdfDate.format(c.getTime()), "0");

						lastInsertId = (int) handler
								.addMessage(userMessage);
						userMessage.setMine_databse_msg_id(lastInsertId);
						userMessagesList.add(userMessage);
						adapter.notifyDataSetChanged();
						lv_chatList.setSelection(userMessagesList.size() - 1);

						sendVideo();

					} else {
						Toast.makeText(
								ChatActivity.this,
								"Oops There might be some problem..try again later..!!",
								Toast.LENGTH_LONG).show();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a MINI_KIND frame from the video, writes it as an 85-quality JPEG to the given file,
	 * and adds it to the image media store. Errors are only printed.
	 */
	private void getVideoThumbNail(String videoPath, File file) {
		try {
			Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath,
					MediaStore.Images.Thumbnails.MINI_KIND);
			OutputStream fOut = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();

			MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), file.getName(), file.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an empty .jpg in the video-thumbnails folder. Its name joins a random string, the
	 * user id and the time. Returns null when storage is not mounted or the folder can't be made.
	 */
	private File setUpVideoThumbnailFile() throws IOException {
		File f = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File file = new File(
					EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_VIDEO_THUMBNAILS);

			if (file != null) {
				if (!file.mkdirs()) {
					if (!file.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}

			f = File.createTempFile("Thumb_"
					+ EmBazaarApplicationGlobal.generateRandomString(EmBazaarConstants.RANDOM_STRING_LENGTH) + userId
					+ System.currentTimeMillis() + "_", ".jpg", file);

		} else {
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}

		return f;
	}

	/**
	 * Doubles the factor while both halved sides stay above the target. For example, 3264x2448
	 * with 300x300: halves are 1632 and 1224; 1224/4=306 is still above 300, and 1224/8=153 is
	 * not, so the result is 8, a 408x306 decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Writes the bitmap as an 85-quality JPEG to the cache under a name built from a random
	 * string, both ids and the time. It also adds the image to the media store and returns null on
	 * failure.
	 */
	public File getTempFile(Bitmap bmp) {
		try {
			File file = getCacheDir();

			File file2 = File.createTempFile("IMG_"
					+ EmBazaarApplicationGlobal.generateRandomString(EmBazaarConstants.RANDOM_STRING_LENGTH) + userId
					+ friendId + System.currentTimeMillis() + "_", ".jpg",
					file);

			OutputStream fOut = new FileOutputStream(file2);
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();

			MediaStore.Images.Media.insertImage(getContentResolver(),
					file2.getAbsolutePath(), file2.getName(), file2.getName());
			return file2;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends every unsent text message for this friend in one request. The message part is a JSON
	 * array of {id, message}.
	 */
	private void sendUserMessage() {
		try {

			// If a text batch is already in flight, it returns without sending. The reply handler
			// sends anything added in the meantime.
			if (!isTextMsgArraySending) {
				unsentMessagesList.clear();
				unsentMessagesList = handler
						.getUnsentMessagesOfSpecificType(friendId, "1");

				if (unsentMessagesList.size() > 0) {
					messageArray = new JSONArray();

					// Each entry pairs the local row id with the text. The id is what marks the
					// message sent once the server accepts the batch.
					for (int i = 0; i < unsentMessagesList.size(); i++) {
						JSONObject jObject = new JSONObject();
						jObject.put("id", unsentMessagesList.get(i)
								.getMine_databse_msg_id());
						jObject.put("message", unsentMessagesList.get(i)
								.getMessage());

						messageArray.put(jObject);
					}
				}

				if (messageArray != null && messageArray.length() > 0) {

					// Cleared by the failure callback or by handleSendMessageResponse, whichever
					// runs.
					isTextMsgArraySending = true;

					MultipartTypedOutput data = new MultipartTypedOutput();
					data.addPart("user_id", new TypedString(userId));
					data.addPart("friend_id", new TypedString(friendId));
					data.addPart("timezone", new TypedString(
							EmBazaarApplicationGlobal.getGMT()));
					data.addPart("type", new TypedString("1"));
					data.addPart("message",
							new TypedString(messageArray.toString()));

					RestClient.get().sendMessage(data,
							new Callback<SendMessageUserPojo>() {

								@Override
								public void success(
										SendMessageUserPojo sendMessageUserPojo,
										Response arg1) {
									handleSendMessageResponse(
											sendMessageUserPojo, "1");

								}

								@Override
								public void failure(RetrofitError arg0) {
									// A failure only clears the flag, so the messages stay unsent
									// until the next send or the next time the screen opens.
									isTextMsgArraySending = false;
									Toast.makeText(
											ChatActivity.this,
											"There is a problem sending message, please try again later",
											Toast.LENGTH_SHORT).show();

								}
							});
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the server reply for one type. On success "1" it marks every id in the sent array as
	 * sent, with the server timestamp, in the list and in the database. Then it clears that type's
	 * flag and, while the screen is running, sends whatever remains unsent.
	 */
	protected void handleSendMessageResponse(
			SendMessageUserPojo sendMessageUserPojo, String type) {
		try {

			if (sendMessageUserPojo.getSuccess().equals("1")) {
				try {

					// Picks the array that was actually sent for this type. That array still holds
					// the ids, because the next send of that type cannot start until the flag is
					// cleared below.
					JSONArray sentArray = null;
					if (type.equals("1"))
						sentArray = messageArray;
					else if (type.equals("2"))
						sentArray = picArray;
					else if (type.equals("5"))
						sentArray = locationArray;

					idsArray.clear();
					for (int i = 0; i < sentArray.length(); i++) {
						idsArray.add(sentArray.getJSONObject(i).getInt("id"));
					}

					for (int i = 0; i < idsArray.size(); i++) {
						// Searches from the newest message, since recently sent messages are near
						// the end; it stops at the first match.
						for (int j = userMessagesList.size() - 1; j >= 0; j--) {
							if ((int) idsArray.get(i) == userMessagesList
									.get(j).getMine_databse_msg_id()) {
								UserMessage userMessage = userMessagesList
										.get(j);
								userMessage.setIsSent("1");
								userMessage.setCreatedOn(sendMessageUserPojo
										.getTimestamp());

								userMessagesList.set(j, userMessage);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}

					// The database is updated after the list, with the same ids and timestamp.
					handler.updateStatusWithIdsUser(idsArray,
							sendMessageUserPojo.getTimestamp());

					isExceptionCaught = false;
				} catch (Exception e) {
					isExceptionCaught = true;
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			isExceptionCaught = true;
			e.printStackTrace();
		}

		// Clears the flag even after an exception, so later sends of this type are not blocked.
		if (type.equals("1"))
			isTextMsgArraySending = false;
		else if (type.equals("2"))
			isPicSending = false;
		else if (type.equals("5"))
			isLocationArraySending = false;

		// Chains the next send for each type that still has unsent rows. Pictures go one per
		// request, so each acknowledgement sends the next.
		if (!isActivityStopped) {
			if (!isExceptionCaught
					&& handler.getCountOfUnsentMsgsOfSpecificType(
							friendId, "1") > 0)
				sendUserMessage();

			if (!isExceptionCaught
					&& handler.getCountOfUnsentMsgsOfSpecificType(
							friendId, "2") > 0)
				sendPicture();

			if (!isExceptionCaught
					&& handler.getCountOfUnsentMsgsOfSpecificType(
							friendId, "5") > 0)
				sendUserLocation();

		}

	}

	/**
	 * Sends only the oldest unsent picture, the first row returned. Its body is a JSON array of
	 * one {id, message} entry plus the image file as content.
	 */
	private void sendPicture() {
		try {
			if (!isPicSending) {
				unsentMessagesList.clear();
				unsentMessagesList = handler
						.getUnsentMessagesOfSpecificType(friendId, "2");

				if (unsentMessagesList.size() > 0) {
					picArray = new JSONArray();

					// Only index 0 is used. Other pictures wait for the acknowledgement chain in
					// handleSendMessageResponse.
					JSONObject jObject = new JSONObject();
					jObject.put("id", unsentMessagesList.get(0)
							.getMine_databse_msg_id());
					jObject.put("message", unsentMessagesList.get(0)
							.getMessage());

					picArray.put(jObject);

					fileName = unsentMessagesList.get(0).getMessage();
				}

				if (picArray != null && picArray.length() > 0) {
					isPicSending = true;

					MultipartTypedOutput data = new MultipartTypedOutput();
					data.addPart("user_id", new TypedString(userId));
					data.addPart("friend_id", new TypedString(friendId));
					data.addPart("timezone", new TypedString(
							EmBazaarApplicationGlobal.getGMT()));
					data.addPart("type", new TypedString("2"));
					data.addPart("message",
							new TypedString(picArray.toString()));
					// The file is found again by joining the chat-media base path with the stored
					// name, the same place onActivityResult moved it to.
					data.addPart(
							"content",
							new TypedFile(
									"image/jpg",
									new File(
											EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA
													+ fileName)));

					RestClient.get().sendMessage(data,
							new Callback<SendMessageUserPojo>() {

								@Override
								public void success(
										SendMessageUserPojo sendMessageUserPojo,
										Response arg1) {

									handleSendMessageResponse(
											sendMessageUserPojo, "2");
								}

								@Override
								public void failure(RetrofitError arg0) {
									isPicSending = false;
									Toast.makeText(
											ChatActivity.this,
											"There is a problem sending image, please try again later",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends all unsent location messages in one batch, like sendUserMessage, with type "5".
	 */
	private void sendUserLocation() {
		try {
			if (!isLocationArraySending) {
				unsentMessagesList.clear();
				unsentMessagesList = handler
						.getUnsentMessagesOfSpecificType(friendId, "5");

				if (unsentMessagesList.size() > 0) {
					locationArray = new JSONArray();

					for (int i = 0; i < unsentMessagesList.size(); i++) {
						JSONObject jObject = new JSONObject();
						jObject.put("id", unsentMessagesList.get(i)
								.getMine_databse_msg_id());
						jObject.put("message", unsentMessagesList.get(i)
								.getMessage());

						locationArray.put(jObject);
					}
				}
				if (locationArray != null && locationArray.length() > 0) {
					isLocationArraySending = true;

					MultipartTypedOutput data = new MultipartTypedOutput();
					data.addPart("user_id", new TypedString(userId));
					data.addPart("friend_id", new TypedString(friendId));
					data.addPart("timezone", new TypedString(
							EmBazaarApplicationGlobal.getGMT()));
					data.addPart("type", new TypedString("5"));
					data.addPart("message", new TypedString(locationArray.toString()));

					RestClient.get().sendMessage(data,
							new Callback<SendMessageUserPojo>() {

								@Override
								public void success(
										SendMessageUserPojo sendMessageUserPojo,
										Response arg1) {
									handleSendMessageResponse(
											sendMessageUserPojo, "5");
								}

								@Override
								public void failure(RetrofitError arg0) {
									isLocationArraySending = false;
									Toast.makeText(
											ChatActivity.this,
											"There is a problem sending location, please try again later",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts VideoUploadService only if no video upload is already flagged in prefs and the device
	 * is online. The flag and friend id are saved first for the service to read.
	 */
	private void sendVideo() {

		if (!mPrefsManager.getIsVideoUploading()) {
			if (cd.isConnectingToInternet()) {
				mPrefsManager.saveIsVideoUploading(true);
				mPrefsManager.saveVideoUploadFriendId(friendId);
				startService(new Intent(ChatActivity.this,
						VideoUploadService.class));
			}
		}
	}
	
	/**
	 * Same guard as sendVideo, using the audio flag and AudioUploadService.
	 */
	private void sendAudio() {

		if (!mPrefsManager.getIsAudioUploading()) {
			if (cd.isConnectingToInternet()) {
				mPrefsManager.saveIsAudioUploading(true);
				mPrefsManager.saveAudioUploadFriendId(friendId);
				startService(new Intent(ChatActivity.this,
						AudioUploadService.class));
			}
		}
	}

	// broadcasts
	private BroadcastReceiver broadcastMessageReceiver = new BroadcastReceiver() {
		// Adds a message pushed under the userMsg extra. Normally it is shown only after
		// addMessage returns zero or more. While a media screen is open, it is shown without being
		// saved.
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getSerializableExtra("userMsg") != null) {
					UserMessage userMessage = (UserMessage) intent
							.getSerializableExtra("userMsg");

					if (isMediaActivity) {
						userMessagesList.add(userMessage);
						adapter.notifyDataSetChanged();
						setListViewSelection();
					} else {
						if (handler.addMessage(userMessage) >= 0) {
							userMessagesList.add(userMessage);
							adapter.notifyDataSetChanged();
							setListViewSelection();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Redraws the rows when a download finishes, so media rows can update.
	 */
	BroadcastReceiver refreshDownloads = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

}
