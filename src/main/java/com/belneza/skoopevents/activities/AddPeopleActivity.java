/*
 * Builds a new group from the signed-in user's college members and phone contacts. Loading is two
 * chained requests: getAllUsersForCollege fills peopleList with college users, then its success
 * calls getMyContacts, which merges phone contacts, sorts by name and copies the result into
 * tempList, the unfiltered master list. Tapping a row either toggles selection (for a matched
 * user) or opens an SMS invite (for a plain contact). A group picture can come from the gallery or
 * the camera; onActivityResult decodes, scales and rotates it. createGroup uploads the trimmed
 * name, the optional image and the ids of selected people. When it succeeds, the group chat opens.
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
import com.belneza.skoopevents.pojo.ContactsUser;
import com.belneza.skoopevents.pojo.CreateGroupPojo;
import com.belneza.skoopevents.pojo.ListAllUsersForCollegePojo;
import com.belneza.skoopevents.pojo.MyContactsPojo;
import com.belneza.skoopevents.quickscroll.QuickScroll;
import com.belneza.skoopevents.utilities.GetPhoneContacts;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class AddPeopleActivity extends Activity implements View.OnClickListener,
			AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
	private ImageView iv_back,iv_takePic,iv_groupPic;
	private TextView tv_heading,tv_done,tv_noUserText;
	private RelativeLayout rl_groupInfoLayout,rl_parent;
	private ProgressBar pBar;

	private PeopleListAdapter adapter;
	private PrefsManager mPrefsManager;
	/**
	 * The rows the adapter shows at the moment; the search box rebuilds it from tempList, so it
	 * may hold only a filtered subset.
	 */
	private List<ContactsUser> peopleList = new ArrayList<>();
	/**
	 * Every loaded person, filled once loading succeeds. It holds the same ContactsUser objects as
	 * peopleList, so a selection made while a filter is active is also seen here.
	 */
	private List<ContactsUser> tempList = new ArrayList<>();
	private ListView lv_peopleList;
	private EditText et_search,et_groupName;
	private View headerView;
	private String picturePath;
	private int orientation;
	private Bitmap imageBitmap;
	private QuickScroll quickscroll;
	private ConnectionDetector cd;
	/**
	 * Running count of selected people, kept in step with is_selected by onItemClick; Create needs
	 * at least 2.
	 */
	private int totalSelectedCount;
	/**
	 * Set in onPause and cleared in onResume; the network callbacks check it and skip UI updates
	 * while the screen is not in front.
	 */
	private boolean isActivityStopped = false; 
	private int imageWidth,imageHeight;
	/**
	 * Phone numbers of the contact last tapped, kept as a field so the chooser dialog's listener
	 * can index into them by position.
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
		// The picture view is sized to the shorter screen side (see getScreenWidth), so it keeps
		// the same width in either orientation.
		imageWidth = getScreenWidth();
		imageHeight = (int) getResources().getDimension(R.dimen.group_image_height);
		sharingText = getResources().getString(R.string.text_invite_text);
		
		// Starts loading the phone's contacts only if no earlier load has stored them; until then
		// getPhoneContacts sends an empty JSON array.
		if (EmBazaarApplicationGlobal.getPhoneContactsJsonArray() == null) {
			new GetPhoneContacts(this);
		}

		tv_noUserText = (TextView)findViewById(R.id.tv_noUserText);
		tv_heading = (TextView) findViewById(R.id.tv_heading);
		tv_heading.setText("New Group");
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setText("Create");
		rl_parent = (RelativeLayout)findViewById(R.id.rl_parent);
		pBar = (ProgressBar) findViewById(R.id.pBar);
		// The header holds the group picture, name field and search box, and scrolls with the
		// list. As list position 0 it shifts every person's position by one, which onItemClick
		// undoes with position-1.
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
		
		adapter = new PeopleListAdapter(AddPeopleActivity.this,
				peopleList);
		lv_peopleList.addHeaderView(headerView);
		lv_peopleList.setAdapter(adapter);
		quickscroll = (QuickScroll) findViewById(R.id.quickscroll);
		// The fast scroller is bound to the same list and adapter, so it sees the sorted
		// peopleList.
		quickscroll.init(0, lv_peopleList, adapter,
				0);
		quickscroll.setFixedSize(1);
		quickscroll.setPopupColor(QuickScroll.BLUE_LIGHT,
				QuickScroll.BLUE_LIGHT_SEMITRANSPARENT, 1, Color.WHITE, 1);
		// Adds the A–Z letter column over the right edge of the list container.
		rl_parent.addView(createAlphabetTrack());

		getAllUsersForCollege();

		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Non-empty text filters only once tempList has been loaded. Clearing the text
				// restores the full list from tempList.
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
	 * Case-insensitive substring match on the name. For example, "an" keeps "Anna" and "Brian".
	 * Matches keep tempList's sorted order. A person with a null name throws, and the exception is
	 * caught and printed.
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
	 * The phone's contacts as GetPhoneContacts stored them, or an empty list while they are not
	 * loaded yet.
	 */
	private String getPhoneContacts() {
		return EmBazaarApplicationGlobal.getPhoneContactsJsonArray() != null
				? EmBazaarApplicationGlobal.getPhoneContactsJsonArray() : "[]";
	}

	/**
	 * First of the two loading requests. A spinner is shown until getMyContacts finishes or a
	 * request fails. Without a connection, only the no-internet dialog is shown and nothing loads.
	 */
	private void getAllUsersForCollege(){
		try{
			if(cd.isConnectingToInternet()){
				pBar.setVisibility(View.VISIBLE);

				RestClient.get().getAllUsersForCollege(mPrefsManager.getUserId(), mPrefsManager.getCollegeId(),
						getPhoneContacts(), new Callback<ListAllUsersForCollegePojo>() {

					@Override
					public void success(ListAllUsersForCollegePojo listAllUsersForCollegePojo,
							Response response) {
						// If the screen was paused when the response arrived, nothing is added and
						// getMyContacts is not called, so the list stays empty and the spinner
						// stays visible.
						if(!isActivityStopped){

							try {
								// Users are added only when the response reports success "1". Any
								// other code still goes on to load contacts.
								if (listAllUsersForCollegePojo.getSuccess().equals("1")) {
									peopleList.addAll(listAllUsersForCollegePojo.getUsers());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The phone's contacts are added to the college's users next.
							getMyContacts();
						}
					}

					@Override
					public void failure(RetrofitError error) {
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
	 * Second loading request. It sends the same phone-contact JSON as a multipart form and merges
	 * the returned contacts into peopleList.
	 */
	private void getMyContacts(){
		try{
			MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
			multipartTypedOutput.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
			multipartTypedOutput.addPart("college_id", new TypedString(mPrefsManager.getCollegeId()));
			multipartTypedOutput.addPart("contact", new TypedString(getPhoneContacts()));

			RestClient.get().getMyContacts(multipartTypedOutput, new Callback<MyContactsPojo>() {

				@Override
				public void success(MyContactsPojo myContactsPojo,
						Response response) {
					if(!isActivityStopped){

						try {
							// Without success "1" the list is left unmerged and unsorted, but the
							// visibility updates below still run.
							if (myContactsPojo.getSuccess().equals("1")) {
								// A contact who is a user of the college is listed once, as the
								// college's user.
								List<String> listedIds = new ArrayList<>();
								for (int i = 0; i < peopleList.size(); i++) {
									listedIds.add(peopleList.get(i).getId());
								}
								for (ContactsUser contactsUser : myContactsPojo.getUsers()) {
									// Keeps every contact whose match is not 1, and a matched
									// contact only if its id is not already listed. For example, a
									// matched contact with id 12, already loaded as a college user
									// with id 12, is skipped.
									if (contactsUser.getMatch().intValue() != 1
											|| !listedIds.contains(contactsUser.getId())) {
										peopleList.add(contactsUser);
									}
								}
								// One list by name, so the letter track finds each letter.
								Collections.sort(peopleList, new Comparator<ContactsUser>() {
									@Override
									public int compare(ContactsUser lhs, ContactsUser rhs) {
										return lhs.getName().compareToIgnoreCase(rhs.getName());
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when merging threw, so the list always redraws whatever
						// peopleList holds.
						adapter.notifyDataSetChanged();

						if (peopleList.size() > 0) {
							rl_parent.setVisibility(View.VISIBLE);
							tv_noUserText.setVisibility(View.GONE);

							// Only a non-empty result is copied to tempList. With zero people the
							// list area is hidden and the empty-state text is shown instead.
							tempList.addAll(peopleList);
						} else {
							rl_parent.setVisibility(View.GONE);
							tv_noUserText.setVisibility(View.VISIBLE);
						}

						// The Create button appears only after both requests have finished.
						pBar.setVisibility(View.GONE);
						tv_done.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					pBar.setVisibility(View.GONE);
					cd.showRetrofitErrorToast();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a column 30dp wide with one TextView per letter A to Z. It is aligned to the parent's
	 * right edge, below the view with id top.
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
		// Each of the 26 letters has weight 1 out of a sum of 26, so they share the column's
		// height equally.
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
			// Checks run in order: at least two people selected, then a name that is not blank
			// after trimming. Only when both pass is the group created.
			if (totalSelectedCount < 2) {
				Toast.makeText(AddPeopleActivity.this,
						"Please select at least two people", Toast.LENGTH_SHORT)
						.show();
			}else if(et_groupName.getText().toString().trim().isEmpty()){
				Toast.makeText(this, "Please provide a suitable group name.", Toast.LENGTH_SHORT).show();
			}else {
				createGroup();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Dialog entries by index: 0 opens the gallery picker, 1 opens the camera, 2 only dismisses.
	 * It cannot be cancelled by tapping outside.
	 */
	public void AlertPictureOptions() {

		final String[] arr = { "Gallery", "Camera", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddPeopleActivity.this);
		builder.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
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
							// picturePath is set before the camera starts, because
							// onActivityResult reads it for a camera result. The intent itself
							// returns no path.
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
	 * Creates an empty .jpg in the parent folder of the user-photos path, with a unique name from
	 * the timestamp and createTempFile's suffix. Returns null when storage is not mounted, or when
	 * the folder can neither be created nor already exists.
	 */
	private File setUpPhotoFile() throws IOException {
		File imageF = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(
					EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_USER_PHOTOS)
			.getParentFile();
			// mkdirs returns false both on failure and when the folder already exists, so exists()
			// is checked to tell these apart.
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
			// For a gallery pick, the file path is read from the media store's DATA column of the
			// chosen item.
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

			// Any successful result is handled here, gallery or camera, using picturePath set by
			// the branch above or by the camera option. A null path shows the no-access toast.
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
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						// The first decode reads only the image size, so inSampleSize can be
						// chosen before any pixels are loaded.
						bmOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(picturePath, bmOptions);

						int h = (int) getResources().getDimension(
								R.dimen.create_group_image_width);
						int w = (int) getResources().getDimension(
								R.dimen.create_group_image_width);

						// The bounds are passed as w and h; see calculateInSampleSize for how the
						// factor is chosen.
						bmOptions.inSampleSize = calculateInSampleSize(
								bmOptions, w, h);

						bmOptions.inJustDecodeBounds = false;
						imageBitmap = BitmapFactory.decodeFile(picturePath,
								bmOptions);

						// Turns the decoded pixels by the EXIF angle (90, 180 or 270) so the
						// preview appears upright. Other orientation values leave the bitmap as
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
	 * Returns the largest power of two that keeps both halved dimensions above the requested size.
	 * For example, 4000x3000 with 200x200: halves are 2000 and 1500; 1500/8=187 is no longer above
	 * 200, so the loop stops at 8, giving a 500x375 decode. An image already within bounds returns
	 * 1.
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
	 * Runs only after onClick's checks. A non-cancellable progress dialog blocks input until the
	 * response, and it is dismissed on both success and failure.
	 */
	private void createGroup(){
		if(cd.isConnectingToInternet()){

			final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
			pDialog.setCancelable(false);
			pDialog.show();

			final String groupName = et_groupName.getText().toString().trim();

			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
			data.addPart("college_id", new TypedString(mPrefsManager.getCollegeId()));
			data.addPart("name", new TypedString(groupName));

			// The image part is included only when a picture was decoded. The bitmap is written to
			// a JPEG file first.
			if(imageBitmap != null){
				data.addPart("image", new TypedFile("image/jpg", getTempFile(imageBitmap)));
			}

			JSONArray userJSONArray = new JSONArray();

			// tempList holds everyone listed, so people hidden by a search filter stay selected.
			for (int i = 0; i < tempList.size(); i++) {
				if (tempList.get(i).getIs_selected() == 1) {
					userJSONArray.put(tempList.get(i).getId());
				}
			}

			data.addPart("users", new TypedString(userJSONArray.toString()));
			// users is a JSON array of the ids of selected people, for example ["4","9"].
			RestClient.get().createGroup(data, new Callback<CreateGroupPojo>() {

				@Override
				public void success(CreateGroupPojo createGroupPojo,
						Response arg1) {
					try{
						if (createGroupPojo.getSuccess().equals(
								"1")) {
							// On success the screen opens the new group's chat with its id and
							// name and closes itself. Otherwise the server's message is shown as a
							// toast.
							Intent i = new Intent(AddPeopleActivity.this, GroupChatActivity.class);
							i.putExtra("group_id", createGroupPojo.getGroup_id());
							i.putExtra("groupName", groupName);
							startActivity(i);
							finish();
							overridePendingTransition(0, 0);
						} else {
							Toast.makeText(AddPeopleActivity.this,
									createGroupPojo.getMsg(), Toast.LENGTH_SHORT).show();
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
			// position-1 skips the header row. Only people with match 1 can be selected; anyone
			// else is offered an SMS invite instead.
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
				
				phoneNumbersList = peopleList.get(position-1).getNumber();
				// One number sends the invite at once. Several numbers open a chooser. With no
				// numbers, nothing happens.
				if(phoneNumbersList.size() ==1){
					sendTextInvite(phoneNumbersList.get(0));
				}else if(phoneNumbersList.size() > 1){
					phoneNumbersArray = new String[phoneNumbersList.size()];
					for(int i=0;i<phoneNumbersList.size();i++){
						phoneNumbersArray[i] = phoneNumbersList.get(i);
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Select contact to invite");
					// which is the index of the tapped entry in phoneNumbersArray, so the chosen
					// number is passed straight to sendTextInvite.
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
	 * Opens the messaging app through an sms: URI, with the invite text put in sms_body.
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
	 * Writes the bitmap as an 85-quality JPEG into the app cache. Returns null on any failure,
	 * including running out of memory.
	 */
	public File getTempFile(Bitmap bmp) {
		try {
			File file = getCacheDir();
			File returnFile = File.createTempFile("IMG_",".jpg", file);
			OutputStream fOut = new FileOutputStream(returnFile);

			bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();
			// Also adds the JPEG to the device's image media store under its file name.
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
		isActivityStopped = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the screen as not in front, so any in-flight loading callbacks stop touching the
		// UI.
		isActivityStopped = true;
	}

	/**
	 * Returns the shorter side of the display. For example, 1080x1920 in portrait and 1920x1080 in
	 * landscape both give 1080.
	 */
	private int getScreenWidth() {
		int columnWidth;
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		// Display.getSize is used from API 13; older devices use the getWidth and getHeight calls.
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
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
