/*
 * Loads one group's name, picture and candidate members from the server, lets the user change the
 * name, the picture and which members are selected, and posts the result back. onCreate builds the
 * list with its header, then getGroupDetailWithMembers fills peopleList (what the adapter shows)
 * and tempList (the full copy that search filters from) and counts selected rows into
 * totalSelectedCount. A row tap either toggles selection or starts a text invite, and the picture
 * dialog feeds onActivityResult, which leaves a decoded, upright bitmap in imageBitmap. Done
 * checks the count and the name before updateGroup sends everything, while onPause and onResume
 * decide whether a late detail response is shown or fetched again.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.PeopleListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.ContactsUser;
import com.belneza.skoopevents.pojo.EditGroupDetailPojo;
import com.belneza.skoopevents.pojo.GroupInfo;
import com.belneza.skoopevents.quickscroll.QuickScroll;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class EditGroupActivity extends Activity implements View.OnClickListener,
			AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
	private ImageView iv_back,iv_takePic,iv_groupPic;
	private TextView tv_heading,tv_done,tv_noUserText;
	private RelativeLayout rl_groupInfoLayout,rl_parent;
	private ProgressBar pBar;

	private PeopleListAdapter adapter;
	private PrefsManager mPrefsManager;
	private Picasso picassoImageLoader;
	/**
	 * peopleList backs the adapter, so it is cleared and refilled in place rather than replaced.
	 * tempList holds every loaded member, and both lists hold the same ContactsUser objects, so a
	 * selection toggled in a filtered view is also seen in tempList by updateGroup.
	 */
	private List<ContactsUser> peopleList = new ArrayList<>();
	private List<ContactsUser> tempList = new ArrayList<>();
	private ListView lv_peopleList;
	private EditText et_search,et_groupName;
	private View headerView;
	/**
	 * Image file to decode: set before the camera starts or from the gallery result, and read in
	 * onActivityResult.
	 */
	private String picturePath;
	/**
	 * EXIF orientation of the last picture read; if reading the tag fails, it keeps its earlier
	 * value.
	 */
	private int orientation;
	/**
	 * Sent with both requests; stays empty when the launching intent has no group_id extra.
	 */
	private String group_id = "";
	private Bitmap imageBitmap;
	private QuickScroll quickscroll;
	private ConnectionDetector cd;
	/**
	 * Number of members with is_selected 1, counted after loading and kept in step by onItemClick;
	 * Done needs at least 2.
	 */
	private int totalSelectedCount;
	private boolean isActivityStopped = false, isResponseDropped = false;
	/**
	 * Display size of the group picture and the w and h asked of the thumbnail URL; the width is
	 * the shorter screen side.
	 */
	private int imageWidth,imageHeight;
	/**
	 * Kept as a field so the number-choice dialog's listener can index it by the tapped item.
	 */
	private String[] phoneNumbersArray;
	private List<String> phoneNumbersList;
	private String sharingText ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_addpeople);
		cd = new ConnectionDetector(this);
		mPrefsManager = new PrefsManager(this);
		picassoImageLoader = Picasso.with(this);
		imageWidth = getScreenWidth();
		// getDimension returns pixels as a float; the cast drops the fraction.
		imageHeight = (int) getResources().getDimension(R.dimen.group_image_height);
		sharingText = getResources().getString(R.string.text_invite_text);
		
		if(getIntent().getStringExtra("group_id") != null){
			group_id = getIntent().getStringExtra("group_id");
		}
		tv_noUserText = (TextView)findViewById(R.id.tv_noUserText);
		tv_heading = (TextView) findViewById(R.id.tv_heading);
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setText("Done");
		rl_parent = (RelativeLayout)findViewById(R.id.rl_parent);
		pBar = (ProgressBar) findViewById(R.id.pBar);
		// The header holds the picture, name and search fields and scrolls with the list as list
		// position 0, which is why onItemClick subtracts 1 from the position.
		headerView = getLayoutInflater().inflate(R.layout.add_people_header_layout, null);
		rl_groupInfoLayout = (RelativeLayout)headerView.findViewById(R.id.rl_groupInfoLayout);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_takePic = (ImageView) headerView.findViewById(R.id.iv_takePic);
		iv_groupPic = (ImageView) headerView.findViewById(R.id.iv_groupPic);
		iv_groupPic.getLayoutParams().width = imageWidth;
		iv_groupPic.getLayoutParams().height = imageHeight;
		et_groupName = (EditText)headerView.findViewById(R.id.et_groupName);
		et_search = (EditText) headerView.findViewById(R.id.et_search);
		lv_peopleList = (ListView) findViewById(R.id.lv_peopleList);
		
		adapter = new PeopleListAdapter(EditGroupActivity.this,
				peopleList);
		// The header is added before setAdapter; older Android versions throw if a header is added
		// after the adapter is set.
		lv_peopleList.addHeaderView(headerView);
		lv_peopleList.setAdapter(adapter);
		quickscroll = (QuickScroll) findViewById(R.id.quickscroll);
		quickscroll.init(0, lv_peopleList, adapter,
				0);
		quickscroll.setFixedSize(1);
		quickscroll.setPopupColor(QuickScroll.BLUE_LIGHT,
				QuickScroll.BLUE_LIGHT_SEMITRANSPARENT, 1, Color.WHITE, 1);
		// The letter column goes into rl_parent beside the list; its letters have no listeners of
		// their own.
		rl_parent.addView(createAlphabetTrack());

		// The request is started before the listeners below are attached; its callback arrives
		// later on the main thread.
		getGroupDetailWithMembers();

		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Non-empty text filters only once members have loaded. Clearing the field
				// restores the full list from tempList. For example, typing "an" after 40 members
				// have loaded shows only those whose names contain "an" in any letter case.
				if (s.toString().length() > 0) {
					if (tempList.size() > 0) {
						searchListView(s.toString());
					}
				}else{
					peopleList.clear();
					peopleList.addAll(tempList);
					adapter.notifyDataSetChanged();
				}
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		
		iv_back.setOnClickListener(this);
		iv_takePic.setOnClickListener(this);
		tv_done.setOnClickListener(this);
		lv_peopleList.setOnItemClickListener(this);
		lv_peopleList.setOnScrollListener(this);
	}

	/**
	 * Rebuilds peopleList from tempList, keeping members whose name contains key regardless of
	 * case and keeping tempList's order. For example, key "JO" keeps "John" and "Marjorie". A null
	 * name throws inside the try and leaves the list holding only the matches found before it.
	 */
	private void searchListView(String key) {
		try{
			peopleList.clear();
			for (int i = 0; i < tempList.size(); i++) {
				if (tempList.get(i).getName().toLowerCase().contains(key.toLowerCase())) {
					peopleList.add(tempList.get(i));
				}
			}
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the user, group and college ids and the phone contacts as JSON in one multipart
	 * request. Without connectivity it only shows a dialog. An exception while building the
	 * request closes the screen.
	 */
	private void getGroupDetailWithMembers(){
		try{
			if(cd.isConnectingToInternet()){
				pBar.setVisibility(View.VISIBLE);

				MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
				multipartTypedOutput.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
				multipartTypedOutput.addPart("group_id", new TypedString(group_id));
				multipartTypedOutput.addPart("college_id", new TypedString(mPrefsManager.getCollegeId()));
				multipartTypedOutput.addPart("contact", new TypedString(EmBazaarApplicationGlobal.getPhoneContactsJsonArray()));

				RestClient.get().getGroupDetailWithMembers(multipartTypedOutput, new Callback<EditGroupDetailPojo>() {

					@Override
					public void success(EditGroupDetailPojo editGroupDetailPojo,
							Response response) {
						// isActivityStopped is set in onPause, so a response that arrives while
						// the screen is paused is dropped and asked for again in onResume. The
						// failure path still runs.
						if(!isActivityStopped){

							try {
								// Only success "1" updates the views; other values still hide the
								// spinner and show Done below.
								if (editGroupDetailPojo.getSuccess().equals("1")) {
									GroupInfo groupInfo = editGroupDetailPojo.getGroup();
									tv_heading.setText(groupInfo.getName());
									et_groupName.setText(groupInfo.getName());
									// An empty image name hides the picture. Otherwise the
									// thumbnail is requested at exactly imageWidth by imageHeight,
									// matching the view's layout size set in onCreate.
									if(groupInfo.getImage().isEmpty()){
										iv_groupPic.setVisibility(View.GONE);
									}else{
										iv_groupPic.setVisibility(View.VISIBLE);
										picassoImageLoader							
										.load("http://media.example/app/timthumb.php?src=uploads/group_images/" +groupInfo.getImage()+
												"&w="+imageWidth+"&h="+imageHeight+"&zc=1&ar=1")
												.into(iv_groupPic);
									}
									// Members are appended rather than replacing the list; on the
									// first load peopleList starts empty.
									peopleList.addAll(editGroupDetailPojo.getMembers());
									adapter.notifyDataSetChanged();

									// This count is the starting total that onItemClick raises and
									// lowers on each toggle.
									for(int i=0;i<peopleList.size();i++){
										if(peopleList.get(i).getIs_selected()==1){
											totalSelectedCount++;
										}
									}

									if (peopleList.size() > 0) {
										rl_parent.setVisibility(View.VISIBLE);
										tv_noUserText.setVisibility(View.GONE);
										
										// tempList is filled only when there are members, so for
										// an empty group onTextChanged never filters.
										tempList.addAll(peopleList);
									} else {
										rl_parent.setVisibility(View.GONE);
										tv_noUserText.setVisibility(View.VISIBLE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							pBar.setVisibility(View.GONE);
							// Done is made visible only after a response has been shown, whatever
							// its success code.
							tv_done.setVisibility(View.VISIBLE);
						}else{
							isResponseDropped = true;
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// Runs even while paused and does not set isResponseDropped, so a failed
						// load is not retried in onResume.
						pBar.setVisibility(View.GONE);
						cd.showRetrofitErrorToast();
					}
				});

			}else{
				cd.showNoInternetDialog();
			}
		}catch(Exception e){
			e.printStackTrace();
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Builds a vertical column of the 26 letters A to Z, 30dp wide (60px at density 2.0), aligned
	 * to the parent's right edge below the view with id top. Each letter has weight 1 in a weight
	 * sum of 26, so they share the height evenly. Sharing one textparams object works because
	 * every letter uses the same values.
	 */
	private ViewGroup createAlphabetTrack() {

		LinearLayout alphawords_layout = new LinearLayout(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				(int) (30 * getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.BELOW, R.id.top);
		alphawords_layout.setLayoutParams(param);
		alphawords_layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textparams.weight = 1;
		alphawords_layout.setWeightSum(26);
		for (char iterate = 'A'; iterate <= 'Z'; iterate++) {
			TextView textview = new TextView(this);
			textview.setLayoutParams(textparams);
			textview.setGravity(Gravity.CENTER_HORIZONTAL);
			textview.setText(Character.toString(iterate));
			textview.setTextColor(getResources().getColor(R.color.chat_blue_color));
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			alphawords_layout.addView(textview);
		}

		return alphawords_layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_takePic:
			AlertPictureOptions();
			break;
		case R.id.iv_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.tv_done:
			// The count is checked before the name, so one selected member and a blank name shows
			// only the count message.
			if (totalSelectedCount < 2) {
				Toast.makeText(EditGroupActivity.this,
						"Please select at least two people", Toast.LENGTH_SHORT)
						.show();
			}else if(et_groupName.getText().toString().trim().isEmpty()){
				Toast.makeText(this, "Please provide a suitable group name.", Toast.LENGTH_SHORT).show();
			}else {
				updateGroup();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog cannot be closed by back or an outside tap, so the user must pick an item. Index
	 * 2, "Cancel", only dismisses it.
	 */
	public void AlertPictureOptions() {

		final String[] arr = { "Gallery", "Camera", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(
				EditGroupActivity.this);
		builder.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Gallery: ACTION_PICK over external images; the chosen URI comes back with
				// RESULT_LOAD_IMAGE.
				if (which == 0) {
					dialog.dismiss();
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, EmBazaarConstants.RESULT_LOAD_IMAGE);
				} else if (which == 1) {
					try{
						dialog.dismiss();
						Intent takePictureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						try {
							// The path is stored before launch because the camera writes to the
							// EXTRA_OUTPUT file and onActivityResult reads picturePath to find it.
							// If creating the file throws IOException, picturePath becomes null
							// and the camera starts without an output file.
							File f = setUpPhotoFile();
							picturePath = f.getAbsolutePath();
							takePictureIntent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(f));
						} catch (IOException e) {
							e.printStackTrace();
							picturePath = null;
						}
						startActivityForResult(takePictureIntent,
								EmBazaarConstants.CAMERA_REQUEST);
					}catch(Exception e){
						e.printStackTrace();
					}
				} else if (which == 2) {
					dialog.dismiss();
				}
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Creates an empty, uniquely named .jpg temp file in the parent folder of the configured photo
	 * path. It returns null when external storage is not mounted or the folder can't be made.
	 * mkdirs returns false for a folder that already exists, so the exists check tells that case
	 * apart.
	 */
	private File setUpPhotoFile() throws IOException {
		File imageF = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(
					EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_USER_PHOTOS)
			.getParentFile();
			if (dir != null && !dir.mkdirs() && !dir.exists()) {
				Log.d("CameraSample", "failed to create directory");
				return null;
			}
			imageF = File.createTempFile("IMG_" + System.currentTimeMillis()
					+ "_", ".jpg", dir);
		} else {
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}
		return imageF;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Gallery results give a content URI; querying its DATA column turns it into a file
			// path for the decode below.
			if (requestCode == EmBazaarConstants.RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);

				cursor.close();
			}

			// Any OK result, gallery or camera, decodes picturePath; for the camera it was set
			// before launch.
			if (resultCode == Activity.RESULT_OK) {
				if (picturePath != null) {
					try {
						ExifInterface exif = new ExifInterface(picturePath);
						orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						// Two-pass decode: the bounds pass fills outWidth and outHeight without
						// allocating pixels, the sample size is chosen from them, and the second
						// pass decodes at that reduced size.
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bmOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(picturePath, bmOptions);

						int h = (int) getResources().getDimension(
								R.dimen.create_group_image_width);
						int w = (int) getResources().getDimension(
								R.dimen.create_group_image_width);

						bmOptions.inSampleSize = calculateInSampleSize(
								bmOptions, w, h);

						bmOptions.inJustDecodeBounds = false;
						imageBitmap = BitmapFactory.decodeFile(picturePath,
								bmOptions);

						// EXIF rotations of 90, 270 and 180 are undone with a matrix so the bitmap
						// shows upright; other values, including normal and mirrored, are left as
						// decoded.
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
							Matrix mat = new Matrix();
							mat.postRotate(90);
							imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
									imageBitmap.getWidth(),
									imageBitmap.getHeight(), mat, true);
						} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
							Matrix mat = new Matrix();
							mat.postRotate(270);
							imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
									imageBitmap.getWidth(),
									imageBitmap.getHeight(), mat, true);
						} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
							Matrix mat = new Matrix();
							mat.postRotate(180);
							imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
									imageBitmap.getWidth(),
									imageBitmap.getHeight(), mat, true);
						}
					} catch (OutOfMemoryError e) {
						imageBitmap = null;
						e.printStackTrace();
					} catch (Exception e) {
						imageBitmap = null;
						e.printStackTrace();
					}

					if (imageBitmap != null) {
						iv_groupPic.setVisibility(View.VISIBLE);
						iv_groupPic.setImageBitmap(imageBitmap);
					}
				} else {
					// Reached when the gallery row had no file path or the camera file could not
					// be created.
					Toast.makeText(
							this,
							"Skoop doesn't have access to these photos,please try again..",
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Doubles a power-of-two sample size while half of each side, divided by it, still exceeds the
	 * requested size. For example, a 4000x3000 image with 200x200 requested has halves of 2000 and
	 * 1500, which give 2, then 4, then 8; at 8, 1500/8 = 187 is not above 200, so 8 is returned
	 * and the image decodes to about 500x375. Images already within the requested size get 1.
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
	 * Sends the trimmed name, the image only when imageBitmap is set, the group id and a JSON
	 * array of the selected ids from tempList rather than the filtered peopleList, so members
	 * hidden by a search still count. The progress dialog cannot be cancelled, which blocks a
	 * second submit while one is in flight; both callbacks dismiss it.
	 */
	private void updateGroup(){
		if(cd.isConnectingToInternet()){

			final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
			pDialog.setCancelable(false);
			pDialog.show();

			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
			data.addPart("name", new TypedString(et_groupName.getText().toString().trim()));
			
			if(imageBitmap != null){
				data.addPart("image", new TypedFile("image/jpg", getTempFile(imageBitmap)));
			}

			JSONArray userJSONArray = new JSONArray();

			for (int i = 0; i < tempList.size(); i++) {
				if (tempList.get(i).getIs_selected() == 1) {
					userJSONArray.put(tempList.get(i).getId());
				}
			}
			
			data.addPart("group_id", new TypedString(group_id));
			data.addPart("users", new TypedString(userJSONArray.toString()));
			RestClient.get().updateGroup(data, new Callback<CommonPojo>() {

				@Override
				public void success(CommonPojo commonPojo,
						Response arg1) {
					try{
						if (commonPojo.getSuccess().equals(
								"1")) {
							Toast.makeText(EditGroupActivity.this,
									"successfully updated", Toast.LENGTH_SHORT)
									.show();
							// The screen closes only on success; for other codes the server's msg
							// is shown and editing can continue.
							finish();
							overridePendingTransition(0, 0);
						} else {
							Toast.makeText(EditGroupActivity.this,
									commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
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
		}else{
			cd.showNoInternetDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			// The header takes list position 0, so row n is peopleList index n-1. Tapping the
			// header gives index -1, and the exception is caught. A member whose match is 1
			// toggles selection and adjusts the running count.
			if (peopleList.get(position-1).getMatch().intValue() == 1) {
				if (peopleList.get(position-1).getIs_selected() == 1) {
					peopleList.get(position-1).setIs_selected(0);
					totalSelectedCount = totalSelectedCount - 1;
				} else {
					totalSelectedCount = totalSelectedCount + 1;
					peopleList.get(position-1).setIs_selected(1);
				}
				adapter.notifyDataSetChanged();
			} else {
				
				// Other members get a text invite: one number opens the SMS screen directly,
				// several numbers open a chooser, and an empty list does nothing.
				phoneNumbersList = peopleList.get(position-1).getNumber();
				if(phoneNumbersList.size() ==1){
					sendTextInvite(phoneNumbersList.get(0));
				}else if(phoneNumbersList.size() > 1){
					phoneNumbersArray = new String[phoneNumbersList.size()];
					for(int i=0;i<phoneNumbersList.size();i++){
						phoneNumbersArray[i] = phoneNumbersList.get(i);
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Select contact to invite");
					builder.setItems(phoneNumbersArray, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	sendTextInvite(phoneNumbersArray[which]);
					    }
					});
					builder.create().show();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens an SMS composer for the number through an sms: URI, with the invite text prefilled
	 * through the sms_body extra. If no app handles it, the ActivityNotFoundException is caught.
	 */
	private void sendTextInvite(String phoneNumber){
		try{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("sms:" + phoneNumber));
			sendIntent.putExtra("sms_body", sharingText);
			startActivity(sendIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 85 to a uniquely named IMG_ file in the app cache
	 * folder, also adds a copy to the device's media store, and returns the file. Any exception or
	 * OutOfMemoryError makes it return null.
	 */
	public File getTempFile(Bitmap bmp) {
		try {
			File file = getCacheDir();
			File returnFile = File.createTempFile("IMG_",".jpg", file);
			OutputStream fOut = new FileOutputStream(returnFile);

			bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();
			android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), returnFile.getAbsolutePath(), returnFile.getName(), returnFile.getName());
			return returnFile;

		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before refetching, so the new response is not dropped in its turn.
		isActivityStopped = false;
		if(isResponseDropped){
			isResponseDropped = false;
			getGroupDetailWithMembers();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityStopped = true;
	}

	/**
	 * Returns the shorter screen side, so a 1080x1920 screen gives 1080 in either orientation.
	 * Versions before HONEYCOMB_MR2 lack Display.getSize, so the older getWidth and getHeight are
	 * used there.
	 */
	private int getScreenWidth() {
		int columnWidth;
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point point = new Point();
			display.getSize(point);
			columnWidth = point.x;
			int columnHeight = point.y;
			if (columnWidth >=columnHeight) {
				columnWidth =columnHeight;
			}
		} else {
			columnWidth = display.getWidth();
			int columnHeight = display.getHeight();
			if (columnWidth >=columnHeight) {
				columnWidth =columnHeight;
			}
		}

		return columnWidth;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try{
			// When the user starts dragging the list, focus is cleared from whichever view holds
			// it, such as the search or name field.
			if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
				View currentFocus = this.getCurrentFocus();
				if (currentFocus != null) {
					currentFocus.clearFocus();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty; the interface requires it, and only scroll-state changes are used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
