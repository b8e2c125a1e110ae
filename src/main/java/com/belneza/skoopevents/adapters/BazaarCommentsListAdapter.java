/*
 * Shows one marketplace post and its comments in a single ListView: row 0 is the post header
 * (media pager, like, share, contact and comment box), and every later row is one entry of
 * commentsList, shifted by one. Binding the header calls setData, which installs a fresh inner
 * ImagePagerAdapter; the pager, its page counter and the arrow buttons share the totalCount and
 * currentIndex fields. Like taps flip the icon at once and call RestClient, with the icon's tag
 * holding the drawable id as the current state. Posting a comment appends the returned comments to
 * the same list and calls notifyDataSetChanged, which rebinds every row, the header included.
 */
package com.belneza.skoopevents.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.ChatActivity;
import com.belneza.skoopevents.activities.LikedUserActivity;
import com.belneza.skoopevents.activities.ShowFullPicActivity;
import com.belneza.skoopevents.activities.UserProfileActivity;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommentsData;
import com.belneza.skoopevents.pojo.LikeDislikePojo;
import com.belneza.skoopevents.pojo.MakeCommentsPojo;
import com.belneza.skoopevents.pojo.PostWithCommentsData;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Has one header row plus one row per comment; the comment list passed in is kept by reference and
 * grown in place after a successful post.
 */
public class BazaarCommentsListAdapter extends BaseAdapter
{
	private Activity activity;
	private LayoutInflater layoutInflater;
	private ConnectionDetector cd;
	private PrefsManager mPrefsManager;
	private Picasso picassoImageLoader;
	private TransparentProgressDialog pDialog;
	private PostWithCommentsData postWithCommentsData;
	/**
	 * Starts empty but is replaced in the constructor by the post's image list, which indexes the
	 * pager's image pages.
	 */
	private List<String> imagesArray = new ArrayList<String>();
	private List<CommentsData> commentsList;
	/**
	 * currentIndex is the selected pager page that the arrow buttons step from; the widths are
	 * pixel sizes, and screenWidth is the shorter screen side from getScreenWidth.
	 */
	private int currentIndex = 0, userImageWidth, screenWidth,userImageWidthComments;
	/**
	 * Number of pager pages: the images plus one when there is a video. Set in setData and read by
	 * the page listener and the video callbacks.
	 */
	private int totalCount;
	private boolean isVideo = false;
	private String shareUrl = "";
	/**
	 * Background of the header's top bar, cast to GradientDrawable so setData can recolour it for
	 * each post kind.
	 */
	private GradientDrawable topBg;

	/**
	 * getVideo must be non-null here; any non-blank value marks the post as having a video, which
	 * becomes pager page 0.
	 */
	public BazaarCommentsListAdapter(Activity activity, List<CommentsData> commentsList,
									 PostWithCommentsData postWithCommentsData)
	{
		this.activity = activity;
		this.commentsList = commentsList;
		this.postWithCommentsData = postWithCommentsData;
		this.layoutInflater = LayoutInflater.from(this.activity);
		picassoImageLoader = Picasso.with(this.activity);
		cd = new ConnectionDetector(this.activity);
		mPrefsManager = new PrefsManager(this.activity);
		screenWidth = getScreenWidth();
		// getDimension gives a float in pixels; the cast drops the fraction before the value is
		// put into image request URLs.
		userImageWidth = (int) this.activity.getResources().getDimension(
				R.dimen.feed_listing_user_image_width);
		
		userImageWidthComments=(int) this.activity.getResources().getDimension(R.dimen.comments_listing_user_image_width);

		imagesArray = postWithCommentsData.getImages();
		if (!postWithCommentsData.getVideo().trim().isEmpty())
		{
			isVideo = true;
		}
		else
		{
			isVideo = false;
		}
		pDialog = new TransparentProgressDialog(this.activity);
		shareUrl = activity.getResources().getString(R.string.share_url);
	}

	/**
	 * The extra one is the header row, so an empty comment list still shows the post.
	 */
	@Override
	public int getCount()
	{
		return commentsList.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Which layout a row gets depends on its position. Because getItemViewType returns a different
	 * type for row 0, a recycled convertView always has the same layout as the new row, so its
	 * tagged holder has the right fields filled. Any exception is printed and the view is returned
	 * as far as it was bound.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				if (position == 0)
				{
					convertView = layoutInflater.inflate(R.layout.bazaar_pager_layout, null);
					holder.rl_topbar = (RelativeLayout) convertView.findViewById(R.id.topbar);
					holder.rl_overlay = (RelativeLayout) convertView.findViewById(R.id.rl_overlay);
					holder.iv_Pic = (ImageView) convertView.findViewById(R.id.iv_userPicItem);
					holder.iv_contact = (ImageView) convertView.findViewById(R.id.iv_contact);
					holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
					holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like1);
					holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share1);
					holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
					holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
					holder.et_comment = (EditText) convertView.findViewById(R.id.et_comment);
					holder.viewPager = (ViewPager) convertView.findViewById(R.id.viewPager);
					holder.tv_cat = (TextView) convertView.findViewById(R.id.tv_cat);
					holder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_usernameItem);
					holder.tv_postedTime = (TextView) convertView
							.findViewById(R.id.tv_itemPostedTime);
					holder.tv_picCount = (TextView) convertView.findViewById(R.id.tv_count);
					holder.tv_itemName = (TextView) convertView
							.findViewById(R.id.tv_itemName);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.tv_likecomment = (TextView) convertView
							.findViewById(R.id.tv_likeCommentItem);
					holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
					holder.tv_likeText = (TextView) convertView
							.findViewById(R.id.tv_likeText);
				}
				else
				{
					convertView = layoutInflater.inflate(R.layout.commentlistcontents, null);
					holder.iv_userPic = (ImageView) convertView.findViewById(R.id.iv_userPic);
					holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
					holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				}
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 0)
			{
				// Makes the pager square, with its side equal to the shorter screen side.
				holder.viewPager.getLayoutParams().width = screenWidth;
				holder.viewPager.getLayoutParams().height = screenWidth;
				// Runs on every bind of the header, so each rebind installs a new pager adapter
				// and goes back to page 0.
				setData(holder);
				// Final copy so the anonymous listeners below can capture the holder.
				final ViewHolder holder1 = holder;
				holder.viewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
						{
							@Override
							public void onPageScrolled(int position, float positionOffset,
													   int positionOffsetPixels)
							{
							}

							@Override
							public void onPageSelected(int position)
							{
								try
								{
									// Example with 3 pages: selecting page 1 shows "2/3" and both
									// arrows; page 2 hides the right arrow and page 0 hides the
									// left. The last-page test comes first, so with 2 pages page 1
									// shows only the left arrow.
									holder1.tv_picCount.setText((position + 1) + "/"
											+ totalCount);
									currentIndex = position;
									if (position == totalCount - 1)
									{
										holder1.iv_right.setVisibility(View.GONE);
										holder1.iv_left.setVisibility(View.VISIBLE);
									}
									else if (position == 0)
									{
										holder1.iv_left.setVisibility(View.GONE);
										holder1.iv_right.setVisibility(View.VISIBLE);
									}
									else
									{
										holder1.iv_left.setVisibility(View.VISIBLE);
										holder1.iv_right.setVisibility(View.VISIBLE);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}

							@Override
							public void onPageScrollStateChanged(int state)
							{
							}
						});

				holder.iv_Pic.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Tapping your own picture does nothing; otherwise the poster's profile
						// opens.
						if (!postWithCommentsData.getUser_id().equals(
								mPrefsManager.getUserId()))
						{
							activity.startActivity(new Intent(activity, UserProfileActivity.class)
									.putExtra("user_id", postWithCommentsData.getUser_id()));
							activity.overridePendingTransition(0, 0);
						}
					}
				});


				// Opens a chat with the poster; for your own post setData hides this button.
				holder.iv_contact.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent i = new Intent(activity, ChatActivity.class);
						i.putExtra("friend_id", postWithCommentsData.getUser_id());
						i.putExtra("username", postWithCommentsData.getUsername());
						activity.startActivity(i);
						activity.overridePendingTransition(0, 0);
					}
				});


				holder.iv_left.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The arrows move one page from currentIndex, which onPageSelected and
						// setData keep up to date.
						holder1.viewPager.setCurrentItem(currentIndex - 1);
					}
				});

				holder.iv_right.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						holder1.viewPager.setCurrentItem(currentIndex + 1);
					}
				});

				holder.tv_likeText.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							// Only a non-empty liked-by text opens the list of users who liked the
							// post.
							if (postWithCommentsData.getPeople_liked().length() > 0)
							{
								activity.startActivity(new Intent(activity, LikedUserActivity.class)
										.putExtra("post_id", postWithCommentsData.getId()));
								activity.overridePendingTransition(R.anim.rolleron, 0);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				holder.iv_like.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Stays disabled until a callback re-enables it, so repeated taps cannot
						// send overlapping requests.
						holder1.iv_like.setEnabled(false);
						// The tag holds the drawable id set by setData or by an earlier tap, so it
						// doubles as the current like state; pressed means this tap removes the
						// like.
						if ((Integer) holder1.iv_like.getTag() == R.drawable.btn_like_pressed)
						{
							// The icon and tag flip before the server answers. Failure puts back
							// the pressed icon and tag.
							holder1.iv_like
									.setImageResource(R.drawable.btn_like_normal);
							holder1.iv_like.setTag(R.drawable.btn_like_normal);

							// Takes the same arguments as likeFeed below; only the endpoint
							// differs.
							RestClient.get().disLikeFeed(mPrefsManager.getUserId(),
									postWithCommentsData.getId(), "2", EmBazaarApplicationGlobal.getGMT(),
									new Callback<LikeDislikePojo>()
									{
										@Override
										public void success(LikeDislikePojo likeDislikePojo,
												Response response)
										{
											holder1.iv_like.setEnabled(true);
											// setData reads the flag again on the next bind.
											postWithCommentsData.setLiked("0");
										}

										@Override
										public void failure(RetrofitError error)
										{
											holder1.iv_like.setEnabled(true);
											holder1.iv_like
													.setImageResource(R.drawable.btn_like_pressed);
											holder1.iv_like
													.setTag(R.drawable.btn_like_pressed);
											cd.showRetrofitErrorToast();
										}
									});
						}
						else
						{
							holder1.iv_like.setImageResource((R.drawable.btn_like_pressed));
							holder1.iv_like.setTag(R.drawable.btn_like_pressed);
							RestClient.get().likeFeed(mPrefsManager.getUserId(),
									postWithCommentsData.getId(), "2", EmBazaarApplicationGlobal.getGMT(),
									new Callback<LikeDislikePojo>()
									{
										@Override
										public void success(LikeDislikePojo likeDislikePojo,
												Response response)
										{
											// Only the liked flag is stored; the like count text
											// is left as it is until the post data changes.
											holder1.iv_like.setEnabled(true);
											postWithCommentsData.setLiked("1");
										}

										@Override
										public void failure(RetrofitError error)
										{
											holder1.iv_like.setEnabled(true);
											holder1.iv_like
													.setImageResource(R.drawable.btn_like_normal);
											holder1.iv_like
													.setTag(R.drawable.btn_like_normal);
											cd.showRetrofitErrorToast();
										}
									});
						}
					}
				});

				holder.iv_share.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						share();
					}
				});

				holder.iv_comment.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Blank or whitespace-only input is ignored, with no message.
						if (holder1.et_comment.getText().toString().trim().length() > 0)
						{
							hideSoftKeyboard(activity);
							if (cd.isConnectingToInternet())
							{
								pDialog.show();
								// The text is read before the field is cleared, so the request
								// still carries what was typed.
								String comment = holder1.et_comment.getText().toString();
								holder1.et_comment.setText("");
								RestClient
										.get()
										.makeComment(
												mPrefsManager.getUserId(),
												postWithCommentsData.getId(),
												"2",
												comment,
												commentsList.size() > 0 ? commentsList.get(
														commentsList.size() - 1)
														.getCreatedOn() : "",EmBazaarApplicationGlobal.getGMT(),
												new Callback<MakeCommentsPojo>()
												{
													@Override
													public void success(
															MakeCommentsPojo makeCommentsPojo,
															Response response)
													{
														try
														{
															// Only a success value of "1" changes the list; any
															// other value leaves it as it was, and the dialog is
															// dismissed in both cases.
															if (makeCommentsPojo.getSuccess()
																	.equals("1"))
															{
																commentsList
																		.addAll(makeCommentsPojo
																				.getComments());
																// Rebinds all rows, including the header, so setData
																// runs again and the pager returns to page 0.
																notifyDataSetChanged();
															}
														}
														catch (Exception e)
														{
															e.printStackTrace();
														}
														pDialog.dismiss();
													}

													@Override
													public void failure(RetrofitError error)
													{
														pDialog.dismiss();
														cd.showRetrofitErrorToast();
													}
												});
							}
							else
							{
								cd.showNoInternetDialog();
							}
						}
					}
				});
			}
			else
			{
				// Comment rows are offset by the header: position 3 shows commentsList.get(2). The
				// size parameters begin with "&", so the stored image URL must already carry a
				// query string.
				picassoImageLoader.load(commentsList.get(position - 1).getImage()+"&w="+userImageWidthComments+"&h="+userImageWidthComments+"&zc=1")
						.placeholder(R.drawable.dp_small).transform(new CircleTransformation()).into(holder.iv_userPic);
				holder.tv_username.setText(commentsList.get(position - 1).getUsername());
				holder.tv_time.setText("| "+commentsList.get(position - 1).getTime_since());
				holder.tv_comment.setText(commentsList.get(position - 1).getComment());
				
				// Set again on every bind, so a recycled row opens the profile of the comment it
				// now shows. Your own picture does nothing.
				holder.iv_userPic.setOnClickListener(new View.OnClickListener()
				{			
					@Override
					public void onClick(View v)
					{						
						if(!commentsList.get(position-1).getUid().equals(mPrefsManager.getUserId()))
						{
							 Intent i = new Intent(activity, UserProfileActivity.class);
				             i.putExtra("user_id", commentsList.get(position-1).getUid());
				             activity.startActivity(i);
				             activity.overridePendingTransition(0, 0);
						}
					}
				});

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return convertView;
	}

	/**
	 * Fills the header from postWithCommentsData and fixes the page count, pager adapter, arrows,
	 * like state and category colours. It must run before the like listener reads the tag it sets.
	 */
	private void setData(ViewHolder holder)
	{
		try
		{
			if (postWithCommentsData.getUser_id().equals(
					mPrefsManager.getUserId()))
			{
				// You cannot message yourself, so the contact button is hidden on your own posts.
				holder.iv_contact.setVisibility(View.GONE);
			}

			if (isVideo)
			{
				// Example: 2 images and a video give 3 pages, with the video at page 0 and the
				// counter at "1/3".
				totalCount = imagesArray.size() + 1;
			}
			else
			{
				totalCount = imagesArray.size();
			}
			holder.viewPager.setAdapter(new ImagePagerAdapter(holder, postWithCommentsData.getVideo(),
					isVideo));
			// The new adapter starts at page 0, so the arrows step from there.
			currentIndex = 0;
			// The first page has nothing to its left. With a single page neither arrow is changed
			// here, so both keep their layout defaults.
			if (totalCount > 1)
			{
				holder.iv_left.setVisibility(View.GONE);
				holder.iv_right.setVisibility(View.VISIBLE);
			}
			holder.tv_picCount.setText("1/" + totalCount);
			
			holder.tv_likeText.setText(postWithCommentsData.getPeople_liked());
			
			// "1" marks a post you already like; any other value shows the normal icon.
			if (postWithCommentsData.getLiked().equals("1"))
			{
				holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
				holder.iv_like.setTag(R.drawable.btn_like_pressed);
			}
			else
			{
				holder.iv_like.setImageResource(R.drawable.btn_like_normal);
				holder.iv_like.setTag(R.drawable.btn_like_normal);
			}
			topBg = (GradientDrawable) holder.rl_topbar.getBackground();
			picassoImageLoader.load(postWithCommentsData.getUimage()+"&w="+userImageWidth+"&h="+userImageWidth+"&zc=1")
					.placeholder(R.drawable.dp_big).transform(new CircleTransformation()).into(holder.iv_Pic);
			
			holder.tv_name.setText("by "+postWithCommentsData.getUsername());
			holder.tv_postedTime.setText(postWithCommentsData.getTime_since());
			holder.tv_itemName.setText(postWithCommentsData.getTitle());
			holder.tv_desc.setText(postWithCommentsData.getDescription());
			// Counts come from the post data, not from the size of commentsList.
			holder.tv_likecomment.setText(postWithCommentsData.getLike_count()+" Likes   "+postWithCommentsData.getComments()+" Comments");
			// "1" sale, "2" rent and "3" trade; any other sub type, including an unknown one, is
			// shown as free.
			if (postWithCommentsData.getSub_type().equals("1"))
			{
				topBg.setColor(activity.getResources().getColor(R.color.orange_color));
				holder.tv_cat.setText("FOR SALE");
				// A price that already contains "$" or "₹" is shown as it is; otherwise "$" is
				// added: "20" gives "Sale For $20", "₹500" gives "Sale For ₹500".
				if(postWithCommentsData.getPrice().contains("$")||postWithCommentsData.getPrice().contains("₹"))
				{
					holder.tv_title.setText("Sale For " + postWithCommentsData.getPrice());
				}
				else
				{
					holder.tv_title.setText("Sale For $" + postWithCommentsData.getPrice());
				}
			}
			else if (postWithCommentsData.getSub_type().equals("2"))
			{
				topBg.setColor(activity.getResources().getColor(R.color.green_color));
				holder.tv_cat.setText("FOR RENT");
				holder.tv_title.setText("Rent for " + postWithCommentsData.getRent_type());
			}
			else if (postWithCommentsData.getSub_type().equals("3"))
			{
				topBg.setColor(activity.getResources().getColor(R.color.pink_color));
				holder.tv_cat.setText("FOR TRADE");
				holder.tv_title.setText("Trade For " + postWithCommentsData.getTrade_for());
			}
			else
			{
				topBg.setColor(activity.getResources().getColor(R.color.purple_color));
				holder.tv_cat.setText("FOR FREE");
				holder.tv_title.setText("Free Free Free");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard through the window token of the focused view; getCurrentFocus must not
	 * return null, or this throws.
	 */
	public static void hideSoftKeyboard(Activity activity)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Inner class, so it reads the outer imagesArray, screenWidth, totalCount and post data. With
	 * a video, page 0 plays it and image i is at page i+1; without one, image i is at page i.
	 */
	public class ImagePagerAdapter extends PagerAdapter
	{
		String video;
		ViewHolder holder;
		boolean isVideo;

		public ImagePagerAdapter(ViewHolder holder, String video,
				boolean isVideo)
		{
			this.video = video;
			this.holder = holder;
			this.isVideo = isVideo;
		}

		@Override
		public int getCount()
		{
			// Same formula as totalCount in setData; the two must agree, or the "n/total" counter
			// will not match the pages.
			return (isVideo) ? imagesArray.size() + 1 : imagesArray.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as its key, so the key and the view are
			// compared directly.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			View view = null;
			try
			{
				if (position == 0)
				{

					if (isVideo)
					{
						view = layoutInflater.inflate(R.layout.video_layout, null);

						final VideoView vv_video = (VideoView) view
								.findViewById(R.id.vv_video);
						final ImageView iv_thumbnail = (ImageView) view
								.findViewById(R.id.iv_itemThumbnail);
						final ImageView iv_play = (ImageView) view
								.findViewById(R.id.iv_play);
						final ProgressBar pBar = (ProgressBar) view
								.findViewById(R.id.pBar);
						picassoImageLoader.load(postWithCommentsData.getThumb()+"&w="+screenWidth+"&h="+screenWidth+"&zc=1")
								.placeholder(R.drawable.defaultthumnail).into(iv_thumbnail);
						// Only sets the source; playback waits for the play button.
						vv_video.setVideoPath(video);
						iv_play.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The thumbnail and spinner stay up until onPrepared hides them.
								// The overlay and the right arrow are hidden while the video
								// plays.
								iv_play.setVisibility(View.GONE);
								iv_thumbnail.setVisibility(View.VISIBLE);
								pBar.setVisibility(View.VISIBLE);
								holder.rl_overlay.setVisibility(View.GONE);
								if (totalCount > 1)
									holder.iv_right.setVisibility(View.GONE);
								vv_video.setVisibility(View.VISIBLE);
								vv_video.start();
							}
						});

						vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer mp)
							{
								// Puts the page back to its idle state with the play button,
								// thumbnail and overlay, and shows the right arrow again when
								// there are more pages.
								iv_play.setVisibility(View.VISIBLE);
								vv_video.setVisibility(View.GONE);
								pBar.setVisibility(View.GONE);
								iv_thumbnail.setVisibility(View.VISIBLE);
								holder.rl_overlay.setVisibility(View.VISIBLE);
								if (totalCount > 1)
									holder.iv_right.setVisibility(View.VISIBLE);
							}
						});

						vv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
						{

							@Override
							public void onPrepared(MediaPlayer mp)
							{
								iv_thumbnail.setVisibility(View.GONE);
								pBar.setVisibility(View.GONE);
							}
						});
					}
					else
					{
						view = layoutInflater.inflate(R.layout.image_layout, null);
						final ImageView iv_image = (ImageView) view
								.findViewById(R.id.iv_image);
						iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						picassoImageLoader.load(imagesArray.get(position)+"&w="+screenWidth+"&h="+screenWidth+"&zc=1")
								.placeholder(R.drawable.img_place).into(iv_image);
						// The full-size viewer gets the image URL with the "timthumb.php?src="
						// part removed, not the resized one.
						iv_image.setOnClickListener( new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								activity.startActivity(new Intent(activity,ShowFullPicActivity.class)
										.putExtra("image_url",imagesArray.get(position).replace("timthumb.php?src=", "")));
							}
						});
					}
				}
				else if (isVideo)
				{
					view = layoutInflater.inflate(R.layout.image_layout, null);
					final ImageView iv_image = (ImageView) view
							.findViewById(R.id.iv_image);
					iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The video takes page 0, so with 3 pages, page 2 shows imagesArray.get(1).
					picassoImageLoader.load(imagesArray.get(position - 1)+"&w="+screenWidth+"&h="+screenWidth+"&zc=1")
							.placeholder(R.drawable.img_place).into(iv_image);
					iv_image.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							activity.startActivity(new Intent(activity,ShowFullPicActivity.class)
									.putExtra("image_url",imagesArray.get(position - 1).replace("timthumb.php?src=", "")));
						}
					});
				}
				else
				{
					view = layoutInflater.inflate(R.layout.image_layout, null);
					final ImageView iv_image = (ImageView) view
							.findViewById(R.id.iv_image);
					iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					picassoImageLoader.load(imagesArray.get(position)+"&w="+screenWidth+"&h="+screenWidth+"&zc=1")
							.placeholder(R.drawable.img_place).into(iv_image);
					iv_image.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							activity.startActivity(new Intent(activity,ShowFullPicActivity.class)
									.putExtra("image_url",imagesArray.get(position).replace("timthumb.php?src=", "")));
						}
					});
				}
				// If building the page throws, this is skipped and whatever view was built is
				// returned without being added to the container.
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view that instantiateItem returned as this page's key.
			container.removeView((View) object);
		}
	}

	/**
	 * Two view types keep header and comment rows in separate recycle pools.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * One holder class serves both row kinds; only the fields found in the inflated layout for
	 * that kind are set.
	 */
	static class ViewHolder
	{

		ImageView iv_userPic, iv_Pic, iv_comment, iv_contact, iv_icon, iv_left, iv_right,
				iv_share,iv_like;

		RelativeLayout rl_topbar, rl_overlay;
		TextView tv_comment, tv_username, tv_time, tv_name, tv_postedTime, tv_cat, tv_picCount,
				tv_itemName, tv_title, tv_likecomment,tv_likeText,tv_desc;

		EditText et_comment;
		ViewPager viewPager;
		ProgressBar pBar;
	}

	/**
	 * Builds share text by post kind and opens the system chooser. The rent text uses the price
	 * field, like the sale text.
	 */
	protected void share()
	{
		try
		{
			String shareText = "";
			if (postWithCommentsData.getSub_type()
					.equals("1"))
			{
				shareText = "Help a student out. Selling "+postWithCommentsData.getTitle()+" for "+postWithCommentsData.getPrice()+" now on Skoop. Get the free app today at "+shareUrl;
			}
			else if (postWithCommentsData.getSub_type()
					.equals("2"))
			{
				shareText = "Help a student out. Renting "+postWithCommentsData.getTitle()+" for "+postWithCommentsData.getPrice()+" now on Skoop. Get the free app today at "+shareUrl;
			}
			else if (postWithCommentsData.getSub_type()
					.equals("3"))
			{
				shareText = "Want to trade? Help a student out. Looking to trade "+postWithCommentsData.getTitle()+" for "+postWithCommentsData.getTrade_for()+" on Skoop. Get the free app today at "+shareUrl;
			}
			else
			{
				shareText = "Who doesn't love free! Help a student out. "+postWithCommentsData.getTitle()+" is yours for free on Skoop. Get the free app today at "+shareUrl;
			}
		
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			activity.startActivity(Intent.createChooser(sharingIntent, "Share To:"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Used when building the text throws, for example on missing post data, so sharing
			// still opens with a general message.
			String shareText = "Hi! Check out what I posted on Skoop today. Get the free app today at "+shareUrl;
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			activity.startActivity(Intent.createChooser(sharingIntent, "Share To:"));
		}
	}

	/**
	 * Returns the shorter side of the display so the square pager fits in either orientation:
	 * 1080x1920 and 1920x1080 both give 1080. getSize is used on newer APIs, and the deprecated
	 * getWidth and getHeight before that.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private int getScreenWidth()
	{
		int columnWidth;
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		final Display display = wm.getDefaultDisplay();

		Point point = new Point();
		int screenW;
		int screenH;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			display.getSize(point);
			screenW = point.x;
			screenH = point.y;
		}
		else
		{
			screenW = display.getWidth();
			screenH = display.getHeight();
		}
		if (screenW >= screenH)
		{
			columnWidth = screenH;
		}
		else
		{
			columnWidth = screenW;
		}
		return columnWidth;
	}
}
