/*
 * Lets the user edit an existing event post received in the "data" intent extra. onCreate reads
 * it, initialise wires views and dialogs, and setData fills the form, turns the stored timestamps
 * into the date, startTime and endTime strings, and loads the remote pictures into four square
 * slots. Pickers and option dialogs update those strings, price and the weekday selection. Picture
 * actions run gallery or camera, then the FeatherActivity editor, then getFile, which keeps
 * fileArray and noChangeArray index-aligned with each slot's tag. saveEvent validates, and
 * postEvent sends one multipart update whose success returns RESULT_OK.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.LocationData;
import com.belneza.skoopevents.pojo.LocationsPojo;
import com.belneza.skoopevents.pojo.PostItemPojo;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Registers itself as the click listener for every interactive view, so onClick dispatches on view
 * id.
 */
public class EditEventActivity extends Activity implements View.OnClickListener{

	private ImageView iv_image1,iv_image2,iv_image3,iv_image4;
	private EditText et_detailsEvent,et_place,et_titleEvent;
	private TextView tv_pic,tv_post,tv_cancel,tv_repeat,tv_price,tv_eventStartTime,tv_eventDate,tv_heading,tv_eventEndTime;
	private String picturePath;
	private DatePickerDialog datedial;
	private Dialog timedial;
	private HeartBeatData heartBeatData;
	private Button bt_save;
	private Picasso picassoImageLoader;
	private LinearLayout ll_imagesLayout;
	private PrefsManager mPrefsManager;
	private TransparentProgressDialog pDialog;
	private ConnectionDetector cd;
	private ImageView image,iv_back,iv_locations;
	/**
	 * imageOption is 0 while adding a picture and 1 while replacing the tapped one. imageIndex is
	 * that view's tag, its index in fileArray and noChangeArray. orientation holds the EXIF value
	 * read by getFile.
	 */
	private int imageOption,screenWidth,imageWidth,imageIndex,orientation;
	private String[] repeatArray,daysArray,priceOptionsArray,locationNamesArray;
	/**
	 * fileArray and noChangeArray grow together, one entry per slot. "y" marks an untouched server
	 * image; "n" marks a new, replaced or removed one. postEvent sends the flags and uploads files
	 * by the same index.
	 */
	private List<File> fileArray=new ArrayList<File>();
	private List<String> noChangeArray=new ArrayList<String>();
	private Bitmap bMapRotate;
	private JSONArray selectedDaysArray;
	/**
	 * These hold the values postEvent sends, not the displayed text: date as yyyy-M-d, startTime
	 * and endTime as HH:mm:ss, and price as one entry of priceOptionsArray.
	 */
	private String date="",startTime="",endTime="",price="";
	/**
	 * Placed in fileArray for server images and removed pictures, so that later indexes stay
	 * aligned.
	 */
	private File emptyFile=new File("");
	/**
	 * Counts pictures currently shown; tv_pic refuses to add more once it reaches 4.
	 */
	private int image_count=0;
	private List<LocationData> locationList=new ArrayList<LocationData>();
	/**
	 * One flag per weekday index, passed to the multi-choice dialog, which edits it in place;
	 * setData also sets it from stored repeat days.
	 */
	private boolean[] boolArray=new boolean[] {false,false,false,false,false,false,false};
	/**
	 * The time field that the next time-picker result is written to; onClick sets it before
	 * showing timedial.
	 */
	private TextView textView;
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) 
		{
			// The picker's month is zero-based, hence +1; month 0 and day 5 give a date ending in
			// "-1-5", with no zero padding.
			date= selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;

			// The single-letter pattern parses the unpadded string just built; reformatting shows
			// a three-letter month, two-digit day and the year.
			SimpleDateFormat  curFormater = new SimpleDateFormat("yyyy-M-d");
			Date dateObj;
			try {
				dateObj = curFormater.parse(date);
				SimpleDateFormat postFormater = new SimpleDateFormat("MMM/dd/yyyy");
				String newDateStr = postFormater.format(dateObj);
				tv_eventDate.setText(newDateStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() 
	{
		// when dialog box is closed, below method will be called.
		public void onTimeSet(TimePicker view, int hourOfDay,int minute)
		{
			// Hour 14 and minute 5 give "14:5", which is shown as "02:05 PM" and stored as
			// "14:05:00".
			String time1=hourOfDay+":"+minute;

			SimpleDateFormat  curFormater = new SimpleDateFormat("H:m");
			Date dateObj;
			try {
				dateObj = curFormater.parse(time1);
				SimpleDateFormat postFormater = new SimpleDateFormat("hh:mm aa");
				String newDateStr = postFormater.format(dateObj);
				textView.setText(newDateStr);
				SimpleDateFormat postFormater1 = new SimpleDateFormat("HH:mm:ss");
				String DateStr = postFormater1.format(dateObj);
				// Both time fields share one dialog, so the target view's id decides which stored
				// time changes.
				if(textView.getId()==R.id.tv_startTime)
					startTime=DateStr;
				else
					endTime=DateStr;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.edit_event_layout);
		// Get tracker.
		((EmBazaarApplicationGlobal) getApplication()).getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
		mPrefsManager=new PrefsManager(this);
		cd=new ConnectionDetector(this);
		picassoImageLoader=Picasso.with(this);
		// Image slots are squares of half the screen width less 20dp; a 1080px screen at density 3
		// gives 1020 and slots 510px wide.
		screenWidth=getScreenWidth()-dpToPx(20);
		imageWidth=screenWidth/2;
		pDialog=new TransparentProgressDialog(this);
		pDialog.setCancelable(false);
		repeatArray =getResources().getStringArray(R.array.event_repeat_array);
		daysArray =getResources().getStringArray(R.array.days_array);
		priceOptionsArray =getResources().getStringArray(R.array.event_price_option);
		// Without the extra heartBeatData stays null, setData fills nothing and postEvent has no
		// post id.
		if(getIntent().getSerializableExtra("data")!=null)
			heartBeatData=(HeartBeatData) getIntent().getSerializableExtra("data");
		initialise();

	}

	private void initialise() 
	{
		ll_imagesLayout=(LinearLayout) findViewById(R.id.ll_imagesLayout);
		iv_image1=(ImageView) findViewById(R.id.image1);
		iv_image2=(ImageView) findViewById(R.id.image2);
		iv_image3=(ImageView) findViewById(R.id.image3);
		iv_image4=(ImageView) findViewById(R.id.image4);
		iv_locations=(ImageView) findViewById(R.id.iv_locations);
		et_detailsEvent=(EditText) findViewById(R.id.et_detailsEvent);
		et_place=(EditText) findViewById(R.id.et_place);
		et_titleEvent=(EditText) findViewById(R.id.et_titleEvent);
		tv_pic=(TextView) findViewById(R.id.tv_pic);
		tv_eventDate=(TextView) findViewById(R.id.tv_date);
		tv_eventStartTime=(TextView) findViewById(R.id.tv_startTime);
		tv_eventEndTime=(TextView) findViewById(R.id.tv_endTime);
		tv_heading=(TextView) findViewById(R.id.tv_heading);
		tv_post=(TextView) findViewById(R.id.tv_done);
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		tv_repeat=(TextView) findViewById(R.id.tv_repeat);
		tv_price=(TextView) findViewById(R.id.tv_price);
		bt_save=(Button) findViewById(R.id.bt_save);
		tv_heading.setText("Event");
		tv_post.setVisibility(View.VISIBLE);
		tv_post.setText("Save");
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_image1.getLayoutParams().width=imageWidth;
		iv_image1.getLayoutParams().height=imageWidth;
		iv_image2.getLayoutParams().width=imageWidth;
		iv_image2.getLayoutParams().height=imageWidth;
		iv_image3.getLayoutParams().width=imageWidth;
		iv_image3.getLayoutParams().height=imageWidth;
		iv_image4.getLayoutParams().width=imageWidth;
		iv_image4.getLayoutParams().height=imageWidth;

		iv_image1.setOnClickListener(this);
		iv_image2.setOnClickListener(this);
		iv_image3.setOnClickListener(this);
		iv_image4.setOnClickListener(this);
		iv_locations.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_pic.setOnClickListener(this);
		tv_eventDate.setOnClickListener(this);
		tv_eventStartTime.setOnClickListener(this);
		tv_eventEndTime.setOnClickListener(this);
		tv_post.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_repeat.setOnClickListener(this);
		tv_price.setOnClickListener(this);
		bt_save.setOnClickListener(this);

		datedial = new DatePickerDialog(this, datePickerListener,0,0,0);
		// The picker's minimum is the current time, so past days can't be chosen.
		datedial.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());    
		// Opens at 12:00 in 12-hour mode.
		timedial=new TimePickerDialog(this, timePickerListener,12,00,false);
		// setData writes into the views found above, so it must come last.
		setData();
	}

	private void setData()
	{
		if(heartBeatData!=null)
		{
			try {
				et_titleEvent.setText(heartBeatData.getTitle());
				et_place.setText(heartBeatData.getEvent_location());
				et_detailsEvent.setText(heartBeatData.getDescription());
				// getDate and getTime also set date, startTime and endTime, so an unedited form
				// re-posts the stored values.
				tv_eventDate.setText(getDate(heartBeatData.getEvent_date()));
				tv_eventStartTime.setText(getTime(heartBeatData.getEvent_date(),"start"));
				tv_eventEndTime.setText(getTime(heartBeatData.getEvent_end_date(),"end"));

				// Any stored value other than the first option is shown as the second.
				if(heartBeatData.getIs_paid().equalsIgnoreCase(priceOptionsArray[0]))
				{
					price=priceOptionsArray[0];
					tv_price.setText(price);
				}
				else 
				{
					price=priceOptionsArray[1];
					tv_price.setText(price);
				}
				// Separate try, so a malformed repeat field does not stop the pictures below from
				// loading.
				try {
					// Event type "2" carries repeat data. Weekly days arrive as a JSON array of
					// index strings; ["1","3"] sets boolArray[1] and boolArray[3].
					if(heartBeatData.getEvent_type().equals("2"))
					{
						if(heartBeatData.getEvent_repeat().equalsIgnoreCase("Weekly"))
						{
							selectedDaysArray=new JSONArray(heartBeatData.getEvent_repeat_days());
							for (int i = 0; i < selectedDaysArray.length(); i++)
							{
								boolArray[Integer.parseInt(selectedDaysArray.getString(i))]=true;
							}
						}
						tv_repeat.setText(heartBeatData.getEvent_repeat());
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Stop at the default placeholder image
				for (int i = 0; i < heartBeatData.getImages().size(); i++) 
				{
					// Each image before the first placeholder is counted and shown.
					if(!heartBeatData.getImages().get(i).equals("http://events.example/app_sfw/timthumb.php?src=uploads/images/Icon_event.png"))
					{
						image_count++;
						ll_imagesLayout.setVisibility(View.VISIBLE);
						// The first hidden slot in order 1 to 4 takes the image.
						if(iv_image1.getVisibility()==View.GONE)
						{
							iv_image1.setVisibility(View.VISIBLE);
							// Appends w and h equal to imageWidth and zc=1 to the image URL.
							picassoImageLoader.load(heartBeatData.getImages().get(i)+"&w="+imageWidth+"&h="+imageWidth+"&zc=1").placeholder(R.drawable.img_place).into(iv_image1);
							// The tag equals the index this image receives in fileArray on the
							// next lines.
							iv_image1.setTag(fileArray.size());
						}
						else if(iv_image2.getVisibility()==View.GONE)
						{
							iv_image2.setVisibility(View.VISIBLE);
							picassoImageLoader.load(heartBeatData.getImages().get(i)+"&w="+imageWidth+"&h="+imageWidth+"&zc=1").placeholder(R.drawable.img_place).into(iv_image2);
							iv_image2.setTag(fileArray.size());
						}
						else if(iv_image3.getVisibility()==View.GONE)
						{
							iv_image3.setVisibility(View.VISIBLE);
							picassoImageLoader.load(heartBeatData.getImages().get(i)+"&w="+imageWidth+"&h="+imageWidth+"&zc=1").placeholder(R.drawable.img_place).into(iv_image3);
							iv_image3.setTag(fileArray.size());
						}
						else
						{
							iv_image4.setVisibility(View.VISIBLE);
							picassoImageLoader.load(heartBeatData.getImages().get(i)+"&w="+imageWidth+"&h="+imageWidth+"&zc=1").placeholder(R.drawable.img_place).into(iv_image4);
							iv_image4.setTag(fileArray.size());
						}
						// Server images get emptyFile and "y", so postEvent uploads nothing for
						// them and flags them unchanged.
						fileArray.add(emptyFile);
						noChangeArray.add("y");

					}
					else
					{
						break;
					}

				}
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View arg0) 
	{
		switch (arg0.getId()) {
		case R.id.image1:

			imageOption=1;
			image=(ImageView)arg0;
			// The tag set in setData or getFile tells the later replace or remove which array
			// entry to change.
			imageIndex=(Integer) arg0.getTag();
			showPictureAlertOptions();
			break;
		case R.id.image2:

			imageOption=1;
			image=(ImageView)arg0;
			imageIndex=(Integer) arg0.getTag();
			showPictureAlertOptions();
			break;
		case R.id.image3:

			imageOption=1;
			image=(ImageView)arg0;
			imageIndex=(Integer) arg0.getTag();
			showPictureAlertOptions();
			break;

		case R.id.tv_pic:
			// Only new pictures are limited; replacing an existing one is always offered.
			if(image_count<4)
			{
				imageOption=0;
				AlertPictureOptions();
			}
			else
			{
				Toast.makeText(this, "You can upload a maximum of 4 pictures", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.image4:

			imageOption=1;
			image=(ImageView)arg0;
			imageIndex=(Integer) arg0.getTag();
			showPictureAlertOptions();
			break;

		case R.id.tv_date:
			datedial.setTitle("");
			datedial.show();
			break;

		case R.id.tv_cancel:
			// Recreating the activity rebuilds the form from the intent extra and discards unsaved
			// edits.
			recreate();
			break;

		case R.id.bt_save:
			saveEvent();
			break;

		case R.id.tv_startTime:
			textView=tv_eventStartTime;
			timedial.show();
			break;

		case R.id.tv_endTime:
			textView=tv_eventEndTime;
			timedial.show();
			break;

		case R.id.iv_locations:
			// Listing places needs a connection and a known device location; without a location
			// the user is sent to the location settings dialog.
			if(cd.isConnectingToInternet())
			{
				if(EmBazaarApplicationGlobal.getLocation()!=null)
				{
					pDialog.show();
					// Coordinates are sent as decimal strings; the response's names become the
					// dialog items.
					RestClient.get().getLocations(Double.toString(EmBazaarApplicationGlobal.getLocation().getLatitude()),Double.toString(EmBazaarApplicationGlobal.getLocation().getLongitude()),new Callback<LocationsPojo>() {

						@Override
						public void success(LocationsPojo locationsPojo, Response arg1) 
						{
							try 
							{
								// Only success "1" replaces locationList and rebuilds
								// locationNamesArray.
								if(locationsPojo.getSuccess().equals("1")){
									locationList.clear();
									locationList.addAll(locationsPojo.getLocations());
									locationNamesArray=new String[locationList.size()];
									for (int i = 0; i < locationList.size(); i++) 
									{
										locationNamesArray[i]=locationList.get(i).getName();
									}
									// The list dialog appears only when at least one name came
									// back.
									if(locationNamesArray!=null && locationNamesArray.length>0)
										showLocationsAlert();

								}
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
							// Dismissed after every success response, even when success is not "1"
							// or parsing threw.
							pDialog.dismiss();
						}

						@Override
						public void failure(RetrofitError arg0) 
						{
							pDialog.dismiss();
							cd.showRetrofitErrorToast();
						}
					});
				}
				else
				{
					showSettingsAlert();		
				}
			}
			else
			{
				cd.showNoInternetDialog();
			}
			break;

		case R.id.tv_repeat:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select an option:");
			builder.setItems(repeatArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) 
				{
					// The chosen text is what saveEvent and postEvent read back as the repeat
					// option.
					tv_repeat.setText(repeatArray[arg1]);

					// Only the first option opens the weekday dialog.
					if(arg1==0)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(EditEventActivity.this);
						builder.setTitle("Select Days to Repeat");
						builder.setCancelable(false);
						// Ticks write straight into boolArray and stay there even on Cancel;
						// selectedDaysArray is rebuilt only on OK.
						builder.setMultiChoiceItems(daysArray, boolArray,
								new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int indexSelected,
									boolean isChecked) {

								if (isChecked) {
									// If user select a item then add it in selected items array
									boolArray[indexSelected]=true;
								} 
								else 
								{
									// if the item is not selected then remove it from the array
									boolArray[indexSelected]=false;
								}

							}

						}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) 
							{
								// Checked indexes 1 and 3 give ["1","3"], the same form setData
								// reads back.
								selectedDaysArray=new JSONArray();
								for (int i = 0; i < boolArray.length; i++) 
								{
									try {
										if(boolArray[i])
											selectedDaysArray.put(Integer.toString(i));
									} catch (Exception e) {

										e.printStackTrace();
									}
								}
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.dismiss();
							}
						});	  
						AlertDialog alert = builder.create();
						alert.show();
					}

				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;

		case R.id.tv_price:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);				

			// which indexes priceOptionsArray, so price always holds one of its entries.
			alertDialogBuilder.setItems(priceOptionsArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					price=priceOptionsArray[which];
					tv_price.setText(price);	
				}
			});

			alertDialogBuilder.create().show();
			break;

		case R.id.iv_image:
			AlertPictureOptions();
			break;

		case R.id.ll_status:
			// Swaps to the status screen with no transition and closes this one.
			Intent statusIntent=new Intent(this,PostStatusActivity.class);
			startActivity(statusIntent);
			overridePendingTransition(0,0);
			finish();
			break;

		case R.id.ll_bazaar:
			Intent bazaarIntent=new Intent(this,PostBazaarActivity.class);
			startActivity(bazaarIntent);
			overridePendingTransition(0,0);
			finish();
			break;

		case R.id.iv_back:
			finish();
			overridePendingTransition(0, 0);
			break;

		case R.id.tv_done:
			saveEvent();
			break;

		default:
			break;
		}
	}

	private void showSettingsAlert()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditEventActivity.this);

		// Setting Dialog Title
		alertDialog.setTitle("Enable location settings");
		alertDialog.setCancelable(false);
		// Setting Dialog Message
		alertDialog.setMessage("You should enable your location settings for sharing your location..!!");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	private void showLocationsAlert()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select a location:");
		builder.setItems(locationNamesArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				et_place.setText(locationNamesArray[which]);	

			}
		});
		builder.create().show();
	}

	private void saveEvent()
	{
		// Checks run in order; the first failure shows its toast and stops, and postEvent runs
		// only when all pass and a connection exists.
		if(et_titleEvent.getText().toString().trim().isEmpty())
			Toast.makeText(this, "Please provide a title for the event", Toast.LENGTH_LONG).show();
		else if(tv_eventDate.getText().toString().isEmpty())
			Toast.makeText(this, "Please provide date for the event", Toast.LENGTH_LONG).show();
		else if(tv_eventStartTime.getText().toString().isEmpty())
			Toast.makeText(this, "Please provide start time for the event", Toast.LENGTH_LONG).show();
		else if(et_place.getText().toString().trim().isEmpty())
			Toast.makeText(this, "Please fill location of the event", Toast.LENGTH_LONG).show();
		else if(tv_repeat.getText().toString().equalsIgnoreCase("Weekly") && (selectedDaysArray==null || selectedDaysArray.length()==0))
			Toast.makeText(this, "Please choose a week day to repeat event", Toast.LENGTH_LONG).show();
		else if(tv_price.getText().toString().isEmpty())
			Toast.makeText(this, "Please select price option", Toast.LENGTH_LONG).show();
		else if(et_detailsEvent.getText().toString().trim().isEmpty())
			Toast.makeText(this, "Please provide details of the event", Toast.LENGTH_LONG).show();
		else if(cd.isConnectingToInternet())
			postEvent();
		else
			cd.showNoInternetDialog();

	}

	private void postEvent()
	{
		try
		{
			pDialog.show();
			
			// One multipart form carries all fields and any new picture files in a single request.
			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("user_id",new TypedString(mPrefsManager.getUserId()));
			data.addPart("college_id",new TypedString(mPrefsManager.getCollegeId()));
			// The post id comes from heartBeatData, so the request targets the event being edited.
			data.addPart("post_id",new TypedString(heartBeatData.getId()));
			
			data.addPart("type",new TypedString("3"));
			data.addPart("title",new TypedString(et_titleEvent.getText().toString().trim()));
			data.addPart("description",new TypedString(et_detailsEvent.getText().toString()));
			data.addPart("date",new TypedString(date));
			data.addPart("time",new TypedString(startTime));
			data.addPart("event_end_time",new TypedString(endTime));
			data.addPart("location",new TypedString(et_place.getText().toString()));	
			data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal.getGMT()));
			data.addPart("price",new TypedString(price));
			// Repeat fields are sent only when a repeat option is shown; Weekly also sends the
			// confirmed day indexes.
			if(tv_repeat.getText().toString().length()>0){
				if(tv_repeat.getText().toString().equalsIgnoreCase("Weekly"))
					data.addPart("event_repeat_days",new TypedString(selectedDaysArray.toString()));
				
				data.addPart("event_repeat",new TypedString(tv_repeat.getText().toString()));
				data.addPart("event_type",new TypedString("2"));
			}
			// Counts slots, removed ones included: two server images plus one new picture send 3.
			data.addPart("image_count",new TypedString(String.valueOf(noChangeArray.size())));
			
			if(noChangeArray.size()>0)
			{
				JSONArray jArray = new JSONArray();

				for(int i=0; i<noChangeArray.size(); i++)
				{	
					jArray.put(noChangeArray.get(i));
					// Only slots flagged "n" whose file path contains .jpg upload, named by slot
					// index; replacing slot 2 sends part "image2".
					if(noChangeArray.get(i).equals("n") && i<fileArray.size() && fileArray.get(i).toString().contains(".jpg"))
						data.addPart("image"+i,new TypedFile("image/jpg",fileArray.get(i)));
				}

				// Sent beside the files, e.g. ["y","n","n"], so each flag lines up with its slot.
				data.addPart("nochange",new TypedString(jArray.toString()));

			}
			
			RestClient.get().updatePost(data,new Callback<PostItemPojo>() {
				@Override
				public void success(PostItemPojo postItemPojo,Response response) 
				{    
					try
					{

						// Only success "1" returns RESULT_OK and closes; otherwise the form stays
						// open once the dialog is dismissed.
						if(postItemPojo.getSuccess().equals("1"))
						{
							Toast.makeText(EditEventActivity.this, "Successfully updated", Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						}
							
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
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
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}



	public void AlertPictureOptions() 
	{
		String[] arr={"Gallery", "Camera","Cancel"};	 
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				if(which==0) 
				{
					// The gallery result returns under RESULT_LOAD_IMAGE and is handled in
					// onActivityResult.
					Intent i=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, EmBazaarConstants.RESULT_LOAD_IMAGE);

				}
				else if(which==1) 
				{
					// picturePath records where the camera will write via EXTRA_OUTPUT so the
					// result handler can find it; when no file could be made it is null and the
					// camera result is ignored.
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					{				 
						File f = null;
						try 
						{
							f = setUpPhotoFile();
							if (f != null)
							{
								picturePath = f.getAbsolutePath();
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,	Uri.fromFile(f));
							}
							else
								picturePath = null;
						} catch (IOException e) {
							e.printStackTrace();
							picturePath = null;
						}
						startActivityForResult(takePictureIntent, EmBazaarConstants.CAMERA_REQUEST);
					}
				}
				else if(which==2) dialog.dismiss();
			}
		});	  

		AlertDialog alert=builder.create();
		alert.show();
	}	

	private File setUpPhotoFile() throws IOException
	{
		File f=null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			// The directory used is the parent of the configured path, created on first use.
			File imageDir=new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_POSTED_PHOTOS);
			File albumF =imageDir.getParentFile();
			if (albumF != null)
				if (!albumF.mkdirs()) 
					if (!albumF.exists())
					{
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
			// The name gets IMG_, the current millis and a random suffix, ending in .jpg.
			f = File.createTempFile(
					"IMG_"+System.currentTimeMillis() + "_",
					".jpg",albumF
					);
		} else {
			Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
		}	       
		// Null when external storage is not mounted for writing.
		return f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try 
		{
			// Pictures pass through three results in order: gallery or camera, then the editor
			// under EDITED_IMAGE, then getFile.
			if (requestCode == EmBazaarConstants.RESULT_LOAD_IMAGE && resultCode == RESULT_OK) 
			{
				if (null != data) 
				{
					Uri selectedImage = data.getData();
					Intent newIntent = new Intent(this, FeatherActivity.class);
					newIntent.setData(selectedImage);
					newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
					startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
				}
			}
			else if (requestCode == EmBazaarConstants.CAMERA_REQUEST  && resultCode == RESULT_OK)
			{
				if(picturePath!=null)
				{
					Intent newIntent = new Intent(this, FeatherActivity.class);
					// The camera file's absolute path is handed to the editor as a Uri.
					newIntent.setData(Uri.parse(picturePath));
					newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
					startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
				}
			}
			else if (resultCode == RESULT_OK && requestCode == EmBazaarConstants.EDITED_IMAGE&& data != null) 
			{
				// The editor's result Uri path is read as a local file.
				getFile(data.getData());
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void getFile(Uri uri) 
	{
		try
		{
			// The Uri path is used directly as a filesystem path for EXIF and decoding.
			picturePath =uri.getPath();
			if(picturePath!=null)
			{
				try {
					ExifInterface exif = new ExifInterface(picturePath);
					// If reading EXIF fails, orientation keeps its earlier value.
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try 
				{
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// First pass reads only the dimensions, so the sample size is known before any
					// pixels load.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picturePath, options);
					// The target edge comes from post_item_image_width passed through dpToPx.
					int width=(int) getResources().getDimension(R.dimen.post_item_image_width);
					width=dpToPx(width);
					options.inSampleSize =calculateInSampleSize(options,width,width);
					options.inJustDecodeBounds = false;
					
					bMapRotate = BitmapFactory.decodeFile(picturePath, options);

					// Only 90, 180 and 270 degree tags rotate; any other value keeps the decoded
					// bitmap as is.
					if(orientation==ExifInterface.ORIENTATION_ROTATE_90)
					{
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						bMapRotate = Bitmap.createBitmap(bMapRotate , 0, 0, bMapRotate .getWidth(), bMapRotate .getHeight(), matrix, true);
					}
					else if(orientation==ExifInterface.ORIENTATION_ROTATE_270){
						Matrix matrix = new Matrix();
						matrix.postRotate(270);
						bMapRotate = Bitmap.createBitmap(bMapRotate , 0, 0, bMapRotate .getWidth(), bMapRotate .getHeight(), matrix, true);
					}
					else if(orientation==ExifInterface.ORIENTATION_ROTATE_180)
					{
						Matrix matrix = new Matrix();
						matrix.postRotate(180);
						bMapRotate = Bitmap.createBitmap(bMapRotate , 0, 0, bMapRotate .getWidth(), bMapRotate .getHeight(), matrix, true);
					}

				}catch(OutOfMemoryError e)
				{
					// Leaving the bitmap null routes to the "too large" toast below.
					bMapRotate=null;
					e.printStackTrace();
				} 
				catch (Exception e) 
				{
					bMapRotate=null;
					e.printStackTrace();
				}

				if(bMapRotate!=null)
				{
					// In replace mode the tapped view shows the new bitmap; a new picture takes the
					// first free slot. Tags are only assigned for new pictures; a replacement
					// writes to imageIndex instead.
					ll_imagesLayout.setVisibility(View.VISIBLE);
					// In replace mode the tapped view shows the new picture and its tag is kept.
					if(imageOption==1)
						image.setImageBitmap(bMapRotate);
					else if(iv_image1.getVisibility()==View.GONE)
					{
						iv_image1.setVisibility(View.VISIBLE);
						iv_image1.setImageBitmap(bMapRotate);
						if(imageOption==0)
							iv_image1.setTag(fileArray.size());
					}
					else if(iv_image2.getVisibility()==View.GONE)
					{
						iv_image2.setVisibility(View.VISIBLE);
						iv_image2.setImageBitmap(bMapRotate);
						if(imageOption==0)
							iv_image2.setTag(fileArray.size());
					}
					else if(iv_image3.getVisibility()==View.GONE)
					{
						iv_image3.setVisibility(View.VISIBLE);
						iv_image3.setImageBitmap(bMapRotate);
						if(imageOption==0)
							iv_image3.setTag(fileArray.size());
					}
					else
					{
						iv_image4.setVisibility(View.VISIBLE);
						iv_image4.setImageBitmap(bMapRotate);
						if(imageOption==0)
							iv_image4.setTag(fileArray.size());
					}
					// The shown bitmap is written to a JPEG; only when that succeeds do the arrays
					// change.
					File tempFile=getTempFile(bMapRotate);
					if(tempFile!=null)
					{
						// A new picture appends at the index just used as its tag; a replacement
						// overwrites at imageIndex and becomes "n".
						if(imageOption==0)
						{
							image_count++;
							fileArray.add(tempFile);
							noChangeArray.add("n");

						}
						else if(imageOption==1)
						{
							fileArray.set(imageIndex, tempFile);
							noChangeArray.set(imageIndex, "n");
						}
					}

				}
				else
					Toast.makeText(this, "Photo size is too large.. please try another photo.", Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, "There might be some problem in fetching photo.. please try again.", Toast.LENGTH_LONG).show();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns a power of two. For a 4000x3000 image and a 500 target the halves are 2000 and 1500;
	 * the loop gives 2, then 4, then stops since 500 is not above 500, returning 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within both limits keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Half of the raw height and width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double inSampleSize while both halved dimensions stay larger
			// than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	private int dpToPx(int dp)
	{
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		// 20dp at density 2.5 gives 50px.
		int px = Math.round(dp * density);
		return px;
	}

	private void showPictureAlertOptions() 
	{
		String[] arr={"Change Picture", "Remove Picture","Cancel"};	 
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setItems(arr, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				if(which==0){
					// Changing reuses the add flow, but imageOption stays 1, so getFile writes
					// into the tapped view at imageIndex.
					AlertPictureOptions();
				}
				else if(which==1)
				{
					try {
						// Removal keeps the slot's index, flagged "n" with emptyFile, so other
						// tags stay valid; the hidden view becomes the first free slot, and a
						// later add tags it with a new index at the end.
						noChangeArray.set(imageIndex, "n");
						image_count--;
						fileArray.set(imageIndex, emptyFile);
						image.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if(which==2) dialog.dismiss();
			}
		});	  

		AlertDialog alert=builder.create();
		alert.show();
	}

	private String getDate(String dat){
		String newDate="";
		// Returns the display date and sets date to yyyy-M-d; on a parse failure it returns "" and
		// date is left unchanged.
		SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date date1;
		try {
			date1 = format.parse(dat);
			SimpleDateFormat sdf = new SimpleDateFormat("MMM/dd/yyyy");
			newDate = sdf.format(date1);
			SimpleDateFormat postFormater1 = new SimpleDateFormat("yyyy-M-d");
			date=postFormater1.format(date1);
		} catch (ParseException e) {      
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return newDate;
	}

	private String getTime(String tim,String action){
		String newTime="";
		// A stored time of 18:30:00 shows "06:30 PM" and stores "18:30:00"; "start" sets
		// startTime, any other action sets endTime.
		SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time1;
		try {
			time1 = format.parse(tim);
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
			newTime = sdf.format(time1);
			SimpleDateFormat postFormater1 = new SimpleDateFormat("HH:mm:ss");
			if(action.equals("start"))
				startTime=postFormater1.format(time1);
			else
				endTime=postFormater1.format(time1);
		} catch (ParseException e) {      
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return newTime;
	}

	@SuppressWarnings("deprecation")
	private int getScreenWidth() {
		int columnWidth;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// API 13 and later report size through getSize; older versions use the deprecated
		// getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			final Point point = new Point();
			display.getSize(point);
			columnWidth = point.x;
		} else {
			columnWidth = display.getWidth();
		}
		return columnWidth;
	}

	public File getTempFile(Bitmap bmp) {

		try
		{
			//create a file to write bitmap data
			File file = getCacheDir();
			// Written to the app cache as IMG_<random>.jpg at JPEG quality 85.
			File returnFile = File.createTempFile("IMG_", ".jpg", file); 
			OutputStream fOut = new FileOutputStream(returnFile);

			//Write the bitmap as JPEG
            bmp.compress(Bitmap.CompressFormat.JPEG,85, fOut);
            fOut.flush();
            fOut.close(); //do not forget to close the stream

            // A copy is also inserted into the device's media store.
            MediaStore.Images.Media.insertImage(getContentResolver(),returnFile.getAbsolutePath(), returnFile.getName(), returnFile.getName()); 
			return returnFile;
		}

		catch(OutOfMemoryError ex)
		{
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Null after any failure, including out of memory, so getFile leaves the arrays unchanged.
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen's start to Google Analytics, paired with the stop report in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
