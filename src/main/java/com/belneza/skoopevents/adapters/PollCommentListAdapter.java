/*
 * Shows one poll post and its comments in one list. Row 0 holds the poll: its author, question,
 * vote options, like toggle, share button and comment box. Each later row shows the comment at
 * index position minus one. The options come from a JSON array parsed out of the post's
 * description and kept in jArray, which is parsed again after each successful vote. Likes, new
 * comments and votes go through RestClient callbacks that change the shared post object or the
 * comment list. The vote and comment callbacks then call notifyDataSetChanged, so getView and
 * setData redraw from that state.
 */
package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.LikedUserActivity;
import com.belneza.skoopevents.activities.UserProfileActivity;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommentsData;
import com.belneza.skoopevents.pojo.LikeDislikePojo;
import com.belneza.skoopevents.pojo.MakeCommentsPojo;
import com.belneza.skoopevents.pojo.PostDetailPojo;
import com.belneza.skoopevents.pojo.PostWithCommentsData;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PollCommentListAdapter extends BaseAdapter {

	private Activity activity;
	private List<CommentsData> commentsList;
	/**
	 * The poll being shown. A successful vote replaces it with the server's copy, and every
	 * listener reads this field when it fires, so later taps use the new object.
	 */
	private PostWithCommentsData postWithCommentsData;
	private LayoutInflater layoutInflater;
	private Picasso picassoImageLoader;
	private ConnectionDetector cd;
	private PrefsManager mPrefsManager;
	/**
	 * Pixel sizes from dimension resources, sent as the w and h query values of the poll author's
	 * and the commenters' image URLs.
	 */
	private int userImageWidth;
	private int userImageWidthComments;
	/**
	 * Poll options parsed from the post description, with one JSON object per option holding the
	 * keys option and vote_percent.
	 */
	private JSONArray jArray;

	private TransparentProgressDialog pDialog;

	public PollCommentListAdapter( Activity activity, List<CommentsData> commentsList, PostWithCommentsData postWithCommentsData ){
		this.activity = activity;
		this.commentsList = commentsList;
		this.postWithCommentsData = postWithCommentsData;
		layoutInflater = LayoutInflater.from( this.activity );
		picassoImageLoader = Picasso.with( this.activity );

		cd = new ConnectionDetector( this.activity );
		mPrefsManager = new PrefsManager( this.activity );

		userImageWidth = ( int ) this.activity
				.getResources()
				.getDimension( R.dimen.feed_listing_user_image_width );
		userImageWidthComments = ( int ) this.activity
				.getResources()
				.getDimension( R.dimen.comments_listing_user_image_width );

		try{

			// If the description is not a JSON array, the exception is printed and jArray stays
			// null.
			jArray = new JSONArray( postWithCommentsData.getDescription() );

		} catch ( Exception e ){
			e.printStackTrace();
		}

		// One dialog is shared by all comment posts; it is shown before the request and dismissed
		// in both callbacks.
		pDialog = new TransparentProgressDialog( this.activity );
	}

	// The first row shows the poll itself, the rest are its comments
	@Override
	public int getCount(){
		return commentsList.size() + 1;
	}

	@Override
	public Object getItem( int position ){
		// Returns the position itself rather than a data object, so callers of getItem get an
		// Integer.
		return position;
	}

	@Override
	public long getItemId( int position ){
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent ){

		try{

			final ViewHolder holder;

			// The list only hands back a recycled view of the same type (see getItemViewType), so
			// the holder taken from its tag has the fields this row kind needs.
			if ( convertView == null ){

				holder = new ViewHolder();

				if ( position == 0 ){
					convertView = layoutInflater.inflate( R.layout.poll_detail_first_row, null );

					holder.iv_comment = ( ImageView ) convertView.findViewById( R.id.iv_comment );
					holder.iv_userPicPoll = ( ImageView ) convertView.findViewById( R.id.iv_userPicPoll );
					holder.iv_like = ( ImageView ) convertView.findViewById( R.id.iv_like1 );
					holder.iv_share = ( ImageView ) convertView.findViewById( R.id.iv_share1 );
					holder.et_comment = ( EditText ) convertView.findViewById( R.id.et_comment );
					holder.ll_addPollOptions = ( LinearLayout ) convertView.findViewById( R.id.ll_addPollOptions );

					holder.tv_usernamePoll = ( TextView ) convertView.findViewById( R.id.tv_usernamePoll );
					holder.tv_pollQuestion = ( TextView ) convertView.findViewById( R.id.tv_pollQuestion );
					holder.tv_postedTime = ( TextView ) convertView.findViewById( R.id.tv_pollPostedTime );
					holder.tv_likeText = ( TextView ) convertView.findViewById( R.id.tv_likeText );
				} else{
					convertView = layoutInflater.inflate( R.layout.commentlistcontents, null );

					holder.iv_userPicComment = ( ImageView ) convertView.findViewById( R.id.iv_userPic );

					holder.tv_usernameComment = ( TextView ) convertView.findViewById( R.id.tv_username );
					holder.tv_comment = ( TextView ) convertView.findViewById( R.id.tv_comment );
					holder.tv_time = ( TextView ) convertView.findViewById( R.id.tv_time );

				}
				convertView.setTag( holder );
			} else{
				holder = ( ViewHolder ) convertView.getTag();
			}

			if ( position == 0 ){
				// Listeners are set again on every bind, replacing those from the view's previous
				// use.
				setData( holder );

				holder.iv_userPicPoll.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View v ){
						// Tapping your own picture does nothing; only another user's picture opens
						// a profile.
						if ( !postWithCommentsData.getUser_id().equals( mPrefsManager
								.getUserId() ) ){
							activity.startActivity( new Intent( activity, UserProfileActivity.class ).putExtra( "user_id", postWithCommentsData.getUser_id() ) );
							activity.overridePendingTransition( 0, 0 );
						}
					}
				} );

				holder.iv_like.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View view ){
						// The button stays disabled until a callback enables it again, so a second
						// tap can't start another request while one is pending.
						holder.iv_like.setEnabled( false );

						// The tag holds the drawable id last set by setData or by a tap, so it
						// gives the current like state: pressed means liked, and this tap unlikes.
						if ( ( ( ( Integer ) holder.iv_like.getTag() ).intValue() == R.drawable.btn_like_pressed ) ){
							// The image and tag flip before the request is sent, and a failure
							// restores both.
							holder.iv_like
									.setImageResource( R.drawable.btn_like_normal );
							holder.iv_like
									.setTag( Integer.valueOf( R.drawable.btn_like_normal ) );

							RestClient.get().disLikeFeed( mPrefsManager.getUserId(), postWithCommentsData
									.getId(), "4", EmBazaarApplicationGlobal.getGMT(), new Callback<LikeDislikePojo>() {

								@Override
								public void failure( RetrofitError error ){
									holder.iv_like.setEnabled( true );
									holder.iv_like
											.setImageResource( R.drawable.btn_like_pressed );
									holder.iv_like
											.setTag( Integer
													.valueOf( R.drawable.btn_like_pressed ) );

									cd.showRetrofitErrorToast();
								}

								@Override
								public void success( LikeDislikePojo likeDislikePojo, Response response ){
									holder.iv_like.setEnabled( true );
									// setData reads the flag again on the next bind.
									postWithCommentsData.setLiked( "0" );
								}

							} );

						} else{
							holder.iv_like
									.setImageResource( R.drawable.btn_like_pressed );
							holder.iv_like
									.setTag( Integer.valueOf( R.drawable.btn_like_pressed ) );

							RestClient.get().likeFeed( mPrefsManager.getUserId(), postWithCommentsData
									.getId(), "4", EmBazaarApplicationGlobal.getGMT(), new Callback<LikeDislikePojo>() {

								@Override
								public void success( LikeDislikePojo likeDislikePojo, Response response ){
									holder.iv_like.setEnabled( true );
									postWithCommentsData.setLiked( "1" );
								}

								@Override
								public void failure( RetrofitError error ){
									holder.iv_like.setEnabled( true );
									holder.iv_like
											.setImageResource( R.drawable.btn_like_normal );
									holder.iv_like
											.setTag( Integer
													.valueOf( R.drawable.btn_like_normal ) );

									cd.showRetrofitErrorToast();
								}
							} );

						}
					}
				} );

				holder.iv_share.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View v ){
						share();
					}
				} );

				holder.iv_comment.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View view ){
						// Text that is empty or only whitespace is ignored.
						if ( holder.et_comment.getText().toString().trim().length() > 0 ){

							hideSoftKeyboard( activity );

							if ( cd.isConnectingToInternet() ){
								pDialog.show();

								String comment = holder.et_comment
										.getText()
										.toString();
								// The field is cleared before the request is sent; the failure
								// callback does not put the text back.
								holder.et_comment.setText( "" );

								// Sends the created-on value of the last comment in the list, or
								// an empty string when there are none. With 3 comments that is
								// commentsList.get(2).getCreatedOn(). The comments returned on
								// success are appended after the existing ones.
								RestClient.get().makeComment( mPrefsManager.getUserId(), postWithCommentsData
												.getId(), "4", comment, ( commentsList.size() > 0 ) ? commentsList
												.get( commentsList.size() - 1 ).getCreatedOn() : "", EmBazaarApplicationGlobal
												.getGMT(), new Callback<MakeCommentsPojo>() {

									@Override
									public void success( MakeCommentsPojo makeCommentsPojo, Response response ){

										try{

											// Only a success value of "1" appends and redraws; any
											// other value just closes the dialog.
											if ( makeCommentsPojo.getSuccess().equals( "1" ) ){
												commentsList.addAll( makeCommentsPojo
														.getComments() );
												notifyDataSetChanged();
											}

										} catch ( Exception e ){
											e.printStackTrace();
										}

										// Placed after the try so the dialog closes even when
										// reading the response throws.
										pDialog.dismiss();

									}

									@Override
									public void failure( RetrofitError error ){

										pDialog.dismiss();
										cd.showRetrofitErrorToast();
									}
								} );
							} else{
								cd.showNoInternetDialog();
							}
						}
					}
				} );

				holder.tv_likeText.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View v ){
						try{
							// The likers screen opens only when the people_liked text is
							// non-empty.
							if ( postWithCommentsData.getPeople_liked().length() > 0 ){
								activity.startActivity( new Intent( activity,
										LikedUserActivity.class )
										.putExtra(
												"post_id",
												postWithCommentsData
														.getId() )
								);
								activity.overridePendingTransition( R.anim.rolleron, 0 );
							}

						} catch ( Exception e ){
							e.printStackTrace();
						}
					}
				} );
			} else{

				// Comment rows are offset by one for the poll row, so position 3 shows
				// commentsList.get(2).
				picassoImageLoader.load( commentsList.get( position - 1 ).getImage() + "&w=" + userImageWidthComments + "&h=" + userImageWidthComments + "&zc=1" )
						.placeholder( R.drawable.dp_small )
						.transform( new CircleTransformation() ).into( holder.iv_userPicComment );

				holder.tv_usernameComment.setText( commentsList
						.get( position - 1 ).getUsername() );
				holder.tv_time.setText( "| " + commentsList.get( position - 1 )
						.getTime_since() );
				holder.tv_comment.setText( commentsList.get( position - 1 ).getComment() );

				holder.iv_userPicComment.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View v ){
						// The position captured here is the one from this bind, and the list
						// lookup runs when the picture is tapped.
						if ( !commentsList.get( position - 1 ).getUid().equals( mPrefsManager.getUserId() ) ){
							Intent i = new Intent( activity, UserProfileActivity.class );
							i.putExtra( "user_id", commentsList.get( position - 1 ).getUid() );
							activity.startActivity( i );
							activity.overridePendingTransition( 0, 0 );

						}
					}
				} );
			}

		} catch ( Exception e ){
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Fills the poll row from postWithCommentsData and jArray. Any exception is printed and ends
	 * the fill, so options already added stay on screen.
	 */
	private void setData( final ViewHolder holder ){
		try{
			picassoImageLoader.load( postWithCommentsData.getUimage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1" )
					.placeholder( R.drawable.dp_big )
					.transform( new CircleTransformation() ).into( holder.iv_userPicPoll );

			holder.tv_usernamePoll.setText( postWithCommentsData.getUsername() );

			holder.tv_likeText.setText( postWithCommentsData.getPeople_liked() );
			holder.tv_pollQuestion
					.setText( postWithCommentsData.getTitle() );
			holder.tv_postedTime.setText( postWithCommentsData
					.getTime_since() );

			// A liked value of "1" shows the pressed icon, and anything else shows the normal one.
			// The tag is set with the image because the like listener reads it.
			if ( postWithCommentsData.getLiked().equals( "1" ) ){
				holder.iv_like
						.setImageResource( R.drawable.btn_like_pressed );
				holder.iv_like
						.setTag( Integer.valueOf( R.drawable.btn_like_pressed ) );
			} else{
				holder.iv_like
						.setImageResource( R.drawable.btn_like_normal );
				holder.iv_like
						.setTag( Integer.valueOf( R.drawable.btn_like_normal ) );
			}

			// With an empty array the option container is left as it was.
			if ( jArray.length() > 0 ){

				// Clearing first stops a rebind or a redraw after a vote from adding the options a
				// second time.
				holder.ll_addPollOptions.removeAllViews();

				JSONObject jObject;

				for ( int i = 0; i < jArray.length(); i++ ){
					jObject = jArray.getJSONObject( i );

					View view = activity.getLayoutInflater()
							.inflate( R.layout.one_option_layout, null );

					// Options are numbered from 1, matching the voted value
					view.setTag( i + 1 );

					TextView tv_option = ( TextView ) view.findViewById( R.id.tv_name );
					TextView tv_progress = ( TextView ) view.findViewById( R.id.tv_progress );
					ProgressBar pBar = ( ProgressBar ) view.findViewById( R.id.pBar );

					tv_option.setText( jObject.getString( "option" ) );
					tv_progress.setText( jObject.getString( "vote_percent" )
							+ "%" );
					// vote_percent must parse as an integer: "40" gives a bar at 40 and the text
					// "40%". Any other value throws, and the fill stops before this option is
					// added.
					pBar.setProgress( Integer.parseInt( jObject
							.getString( "vote_percent" ) ) );

					// i_voted is compared as a string with the 1-based option number. When it is
					// "2", the option at i = 1 gets the tick and the blue background.
					if ( postWithCommentsData.getI_voted()
							.equals( i + 1 + "" ) ){
						view.setBackgroundResource( R.color.blue_color_glassy );
						tv_option.setCompoundDrawablesWithIntrinsicBounds( activity
								.getResources().getDrawable( R.drawable.tick_mark ), null, null, null );
					} else{
						view.setBackgroundColor( Color.WHITE );
						tv_option.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
					}

					view.setOnClickListener( new OnClickListener() {

						@Override
						public void onClick( final View v ){
							if ( cd.isConnectingToInternet() ){
								// Tapping the option already voted for sends nothing.
								if ( !postWithCommentsData.getI_voted()
										.equals( v.getTag() + "" ) ){
									// The view's tag is sent as the chosen option number.
									RestClient.get().votePollDetail( mPrefsManager.getUserId(), postWithCommentsData
													.getId(), v.getTag() + "", EmBazaarApplicationGlobal.getGMT(), new Callback<PostDetailPojo>() {

										@Override
										public void success( PostDetailPojo postDetailPojo, Response response ){
											try{
												if ( postDetailPojo.getSuccess()
														.equals( "1" ) ){
													// The post from the response replaces the current
													// one, and the redraw re-marks the voted option and
													// like state with the options' new percentages.
													postWithCommentsData = postDetailPojo
															.getPost();
													jArray = new JSONArray( postWithCommentsData.getDescription() );
													notifyDataSetChanged();
												}
											} catch ( Exception e ){
												e.printStackTrace();
											}

										}

										@Override
										public void failure( RetrofitError error ){
											v.setEnabled( true );
											cd.showRetrofitErrorToast();
										}
									} );
								}
							} else{
								cd.showNoInternetDialog();
							}
						}
					} );

					holder.ll_addPollOptions.addView( view );
				}
			}

		} catch ( Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard using the window token of the activity's focused view.
	 */
	public static void hideSoftKeyboard( Activity activity ){
		InputMethodManager inputMethodManager = ( InputMethodManager ) activity.getSystemService( Activity.INPUT_METHOD_SERVICE );
		inputMethodManager.hideSoftInputFromWindow( activity.getCurrentFocus().getWindowToken(), 0 );
	}

	@Override
	public int getItemViewType( int position ){
		// Poll row is type 0 and comment rows are type 1, which matches the count of 2 below.
		if ( position == 0 ){
			return 0;
		} else{
			return 1;
		}
	}

	@Override
	public int getViewTypeCount(){
		return 2;
	}

	/**
	 * Returns the shorter screen side, so the value does not change with orientation: 1080 × 1920
	 * gives 1080. It uses getSize on API 13 and later, and the older getWidth/getHeight before
	 * that.
	 */
	private int getScreenWidth(){
		final WindowManager wm = ( WindowManager ) activity.getSystemService( Context.WINDOW_SERVICE );
		final Display display = wm.getDefaultDisplay();

		int width, height;

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ){
			Point size = new Point();
			display.getSize( size );
			width = size.x;
			height = size.y;
		} else{
			width = display.getWidth();
			height = display.getHeight();
		}

		return ( width < height ) ? width : height;
	}

	/**
	 * One holder class serves both row kinds. A poll row fills only the poll fields and a comment
	 * row only the comment fields, and the rest stay null.
	 */
	static class ViewHolder {
		ImageView iv_userPicComment, iv_like, iv_share, iv_userPicPoll, iv_comment;
		TextView tv_usernameComment, tv_comment, tv_time, tv_usernamePoll, tv_likeText, tv_postedTime, tv_pollQuestion;
		EditText et_comment;
		LinearLayout ll_addPollOptions;
	}

	/**
	 * Shares the poll title followed by a fixed message through a text/plain chooser. If building
	 * that text or starting the chooser throws, it shares a fixed message without the title.
	 */
	protected void share(){
		String shareText = null;

		try{
			shareText = postWithCommentsData.getTitle() + " Check out what people say about this on Gatherly today.  Get the free app today at gatherly.example/events/.";

			Intent sharingIntent = new Intent( android.content.Intent.ACTION_SEND );
			sharingIntent.setType( "text/plain" );
			sharingIntent.putExtra( android.content.Intent.EXTRA_TEXT, shareText );

			activity.startActivity( Intent.createChooser( sharingIntent, "Share To:" ) );

		} catch ( Exception e ){
			e.printStackTrace();
			shareText = "Hi! Check out what I posted on Gatherly today. Get the free app today at gatherly.example/events/.";

			Intent sharingIntent = new Intent( android.content.Intent.ACTION_SEND );
			sharingIntent.setType( "text/plain" );
			sharingIntent.putExtra( android.content.Intent.EXTRA_TEXT, shareText );

			activity.startActivity( Intent.createChooser( sharingIntent, "Share To:" ) );
		}
	}
}
