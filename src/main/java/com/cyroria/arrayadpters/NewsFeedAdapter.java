/*
 * Builds news-feed rows for Posts. A fresh row is inflated for every post whose type is not "adv",
 * and "adv" posts get the recycled or an empty view. Each row shows the author's round thumbnail
 * and name, a full-width square post image, the title, the age and the like count. Tapping share
 * opens a dialog that sends the post URL, the name or thumbnail opens UserInformationFragment, the
 * count opens LikesDialog, and the rate icon toggles the like. A like toggle starts AddLike or
 * RemoveLike and rewrites the Post's count and liked flag in place, so later rebuilds show the new
 * state without a reload.
 */
package com.cyroria.arrayadpters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.cyroria.Utilities.CircularAnimatedDrawable;
import com.cyroria.Utilities.RoundedImageTransform;
import com.cyroria.Utilities.Utils;
import com.cyroria.actions.AddLike;
import com.cyroria.actions.DeletePost;
import com.cyroria.actions.RemoveLike;
import com.cyroria.datatype.Post;
import com.cyroria.datatype.Users;
import com.cyroria.fragments.UserInformationFragment;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.LikesDialog;
import com.cyroria.viewclasses.PostEditDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedAdapter extends ArrayAdapter<Post>
{
	/**
	 * Holds the same list reference given to the superclass; setListData replaces only this field.
	 */
	private List<Post> listData = null;
	/**
	 * Overwritten by every getView call; the share action starts its chooser through this field's
	 * context.
	 */
	private View newFeedRow;
	/**
	 * Recomputed on every share click by comparing the post's user id with the "userid"
	 * preference, which falls back to -1 when absent.
	 */
	private boolean enableEdit;

	public NewsFeedAdapter(Context context, int textViewResourceId,
			List<Post> objects)
	{
		super(context, textViewResourceId, objects);
		this.listData = objects;
	}

	public List<Post> getListData()
	{
		return listData;
	}

	public void setListData(List<Post> listData)
	{
		this.listData = listData;
	}

	/**
	 * The Post is fetched through getItem(position) each time instead of being cached, so every
	 * listener reads the Post's fields as they are when clicked, not as they were at bind time.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The recycled view is never reused for normal posts, since a fresh row is inflated below;
		// an "adv" post returns convertView unchanged, or an empty view when there is none.
		newFeedRow = convertView != null ? convertView : new View(getContext());

		try
		{

			// A null post type makes this call throw; the outer catch prints it and returns the
			// empty or recycled view.
			if (!getItem(position).getPostType().equalsIgnoreCase("adv"))
			{
				LayoutInflater inflator = ((Activity) getContext())
						.getLayoutInflater();
				newFeedRow = inflator.inflate(R.layout.news_feed_row,
						parent, false);

				final SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(MainActivity
								.getCurrentActivty());
				newFeedRow.findViewById(R.id.action_share).setOnClickListener(
						new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								try
								{
									if (getItem(position).getUserId() == pref
											.getInt("userid", -1))
										enableEdit = true;

									else
										enableEdit = false;
									// The entry list is rebuilt on each click, and the item
									// listener below picks its branch from the entry at the chosen
									// index.
									final ArrayList<String> items = new ArrayList<String>();
									if (enableEdit)
									{
										items.add("Share");
									}

									else
										items.add("Share");

									new AlertDialog.Builder( getContext())
											.setAdapter(
													new ArrayAdapter<String>(
															getContext(),
															R.layout.overflow_layout,
															R.id.overflow_text,
															items),
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(
																DialogInterface dialog,
																int which)
														{
															// The chosen entry is compared with the literal
															// entries. "Share" sends the post URL as text with
															// the title as subject, "Edit" opens PostEditDialog
															// with the post's ingredients and description, and
															// any other entry starts DeletePost and refreshes
															// the adapter.
															if (items
																	.get(which) == "Share")
															{
																Intent sharingIntent = new Intent(
																		android.content.Intent.ACTION_SEND);
																sharingIntent
																		.setType("text/plain");
																String shareBody = getItem(
																		position)
																		.getPostUrl();
																sharingIntent
																		.putExtra(
																				android.content.Intent.EXTRA_SUBJECT,
																				getItem(
																						position)
																						.getPostTitle());
																sharingIntent
																		.putExtra(
																				android.content.Intent.EXTRA_TEXT,
																				shareBody);
																newFeedRow
																		.getContext()
																		.startActivity(
																				Intent.createChooser(
																						sharingIntent,
																						"Share via"));

															}
															else if (items
																	.get(which) == "Edit")
															{
																PostEditDialog dialog2 = new PostEditDialog();
																dialog2.showDialog(
																		getItem(position).getPostId(),
																		getItem(
																				position)
																				.getPostIngredients(),
																				getItem(
																				position)
																				.getPostDescription(),
																		0);
															} else
															{
																// The delete task is started with an empty-string
																// argument, and the adapter is refreshed straight
																// away without waiting for the task.
																new DeletePost( getItem(position).getPostId()).execute(
																		"");
																notifyDataSetChanged();
															}
															// Runs after every branch, so the dialog closes
															// whichever entry was picked.
															dialog.dismiss();
														}
													}).setNegativeButton(
													"Cancel",
													new DialogInterface.OnClickListener()
													{

														@Override
														public void onClick(
																DialogInterface dialog,
																int which)
														{

														}
													}).show();

								}
								catch (Exception ex)
								{
								}

							}
						});

				ImageView userThumb = (ImageView) newFeedRow
						.findViewById(R.id.userthumb);
				// The thumbnail is fixed at 100 px square, and resize uses the same size, so
				// RoundedImageTransform works on a 100 x 100 bitmap.
				userThumb.getLayoutParams().height = 100;
				userThumb.getLayoutParams().width = 100;
				userThumb.setScaleType(ScaleType.FIT_XY);

				// The bundled default picture, rounded the same way, fills the thumbnail while the
				// author's image loads.
				Drawable defaultholder = Utils
						.getRoundedImage(BitmapFactory.decodeResource(
								getContext().getResources(),
								R.drawable.defaultpersonal));
				Picasso.with(getContext())
						.load(getItem(position).getUserThumbImageLink())
						.placeholder(defaultholder)
						.transform(new RoundedImageTransform()).resize(100, 100)
						.into(userThumb);

				TextView displayName = (TextView) newFeedRow
						.findViewById(R.id.displayname);
				displayName.setText(getItem(position).getDisplayName());
				// Builds a Users holding the post author's id, name and thumbnail link and passes
				// it under the "id" key. It then replaces content_frame with
				// UserInformationFragment and adds the change to the back stack, so Back returns
				// to the feed.
				displayName.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						UserInformationFragment fragment = new UserInformationFragment();
						final Bundle b = new Bundle();
						Users user = new Users();
						user.setUserID(getItem(position).getUserId());
						user.setDisplayName(getItem(position).getDisplayName());
						user.setUserThumbImageLink(getItem(position)
								.getUserThumbImageLink());
						b.putSerializable("id", user);
						fragment.setArguments(b);
						FragmentManager fragmentManager = ((Activity) getContext())
								.getFragmentManager();
						FragmentTransaction tr = fragmentManager
								.beginTransaction();
						tr.replace(R.id.content_frame, fragment);
						tr.addToBackStack(null);
						tr.commit();

					}
				});

				// Same navigation as tapping the display name.
				userThumb.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						UserInformationFragment fragment = new UserInformationFragment();
						final Bundle b = new Bundle();
						Users user = new Users();
						user.setUserID(getItem(position).getUserId());
						user.setDisplayName(getItem(position).getDisplayName());
						user.setUserThumbImageLink(getItem(position)
								.getUserThumbImageLink());
						b.putSerializable("id", user);
						fragment.setArguments(b);
						FragmentManager fragmentManager = ((Activity) getContext())
								.getFragmentManager();
						FragmentTransaction tr = fragmentManager
								.beginTransaction();
						tr.replace(R.id.content_frame, fragment);
						tr.addToBackStack(null);
						tr.commit();

					}
				});

				DisplayMetrics displaymetrics = new DisplayMetrics();
				((Activity) getContext()).getWindowManager()
						.getDefaultDisplay().getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;

				final ImageView postImage = (ImageView) newFeedRow
						.findViewById(R.id.postimage);
				// The post image spans the full screen width and is kept square, for example 1080
				// x 1080 on a 1080 px wide screen; the load is resized to the same size.
				postImage.getLayoutParams().height = width;
				postImage.getLayoutParams().width = width;

				(newFeedRow.findViewById(R.id.loadingimage_progressbar))
						.setVisibility(View.GONE);
				// The progress bar is hidden first, so only the CircularAnimatedDrawable
				// placeholder fills the image until Picasso delivers the bitmap.
				Picasso.with(getContext())
						.load(getItem(position).getPostImageSrc())
						.placeholder(
								new CircularAnimatedDrawable("#ffffff", 6,
										postImage)).resize(width, width)
						.into(postImage);

				TextView posttitle = (TextView) newFeedRow
						.findViewById(R.id.posttitle);
				posttitle.setText(getItem(position).getPostTitle());

				TextView publishDate = (TextView) newFeedRow
						.findViewById(R.id.timecount);
				publishDate.setText(getItem(position).getPublishSince());

				// Declared final so the rate listener below can rewrite the count text after a
				// toggle.
				final TextView numberOfLIkes = (TextView) newFeedRow
						.findViewById(R.id.numberoflikes);
				numberOfLIkes.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						LikesDialog likesDialog = new LikesDialog();
						likesDialog.showDialog(getItem(position).getPostId());

					}
				});
				try
				{
					// An empty likes string shows as "0". Any other value is shown as given,
					// followed by the localized likes word.
					if (getItem(position).getLikesNumber()
							.equalsIgnoreCase(""))
					{
						numberOfLIkes.setText("0 "
								+ getContext().getResources().getString(
										R.string.likes));
					} else
					{
						numberOfLIkes.setText(getItem(position)
								.getLikesNumber() + " "
								+ getContext().getResources().getString(
										R.string.likes));
					}
				}
				catch (Exception ex)
				{
				}
				// A liked flag of "no" (any case) shows the add icon; any other value shows the
				// remove icon.
				if (getItem(position).getUserIsLikeIt().equalsIgnoreCase("no"))
				{
					ImageView rate = (ImageView) newFeedRow
							.findViewById(R.id.action_rate);
					rate.setImageResource(R.drawable.ic_rating_add);
				} else
				{
					ImageView rate = (ImageView) newFeedRow
							.findViewById(R.id.action_rate);
					rate.setImageResource(R.drawable.ic_rating_remove);
				}

				newFeedRow.findViewById(R.id.action_rate)
						.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								// The toggle trusts the Post's local flag. It flips the flag and
								// the icon at once and moves the count by one, so "7" becomes "8"
								// on like and "6" on unlike, while the server task runs on its
								// own.
								if (getItem(position).getUserIsLikeIt()
										.equalsIgnoreCase("no"))
								{
									new AddLike( getItem(position).getPostId(),getContext()).execute("");
									try
									{
										int num;
										// An empty count is treated as zero, so the first like
										// writes "1" directly instead of parsing.
										if (getItem(position).getLikesNumber()
												.equalsIgnoreCase(""))
										{
											numberOfLIkes
													.setText("1 "
															+ getContext()
																	.getResources()
																	.getString(
																			R.string.likes));
											getItem(position)
													.setLikesNumber("1");
										} else
										{
											// A non-numeric count makes parseInt throw. The trace
											// is printed and the count stays unchanged, but the
											// icon and the flag still flip below.
											num = Integer
													.parseInt(getItem(position)
															.getLikesNumber()) + 1;
											getItem(position).setLikesNumber(
													num + "");
											numberOfLIkes
													.setText(getItem(position)
															.getLikesNumber()
															+ " "
															+ getContext()
																	.getResources()
																	.getString(
																			R.string.likes));
										}
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
									((ImageView) arg0)
											.setImageResource(R.drawable.ic_rating_remove);
									getItem(position).setUserIsLikeIt("yes");

								} else
								{
									new RemoveLike( getItem(position).getPostId(),getContext()).execute("");
									int num;
									try
									{
										// An empty count is not special-cased here: parseInt("")
										// throws, so the count text stays while the flag and icon
										// still switch to not liked.
										num = Integer.parseInt(getItem(position)
												.getLikesNumber()) - 1;
										getItem(position).setLikesNumber(
												num + "");
										numberOfLIkes.setText(getItem(position)
												.getLikesNumber() + " "
												+ getContext().getResources().getString(
														R.string.likes));
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
									getItem(position).setUserIsLikeIt("no");
									((ImageView) arg0)
											.setImageResource(R.drawable.ic_rating_add);

								}
							}
						});

			}
		}
		catch (Exception ex)
		{
			// Any exception while binding is printed, and the partly built row is still returned,
			// so the list gets a view for this position.
			ex.printStackTrace();
		}

		return newFeedRow;
	}
}
