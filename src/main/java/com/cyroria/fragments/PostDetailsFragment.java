/*
 * Shows one recipe post passed in the arguments under "post": author, image, title, like count,
 * description, ingredients and comments, with actions to like, share, edit, delete and comment.
 * onCreateView reads the post and decides enableEdit, then configureView fills and wires the
 * views, and configureProgressBar shows a completeness score only when editing is allowed. Online,
 * comments come from GetCommentsList; offline, comments and a stored copy of the post are read
 * from SQLiteClass. The like handler, share menu and comment box change the shared currentPost and
 * views in place, and refreshComments reloads the comment list on demand.
 */
package com.cyroria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroria.Utilities.CircularAnimatedDrawable;
import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.Utilities.RoundedImageTransform;
import com.cyroria.Utilities.SQLiteClass;
import com.cyroria.Utilities.Utils;
import com.cyroria.actions.AddComment;
import com.cyroria.actions.AddLike;
import com.cyroria.actions.DeletePost;
import com.cyroria.actions.RemoveLike;
import com.cyroria.arrayadpters.CommentsArrayAdapter;
import com.cyroria.datatype.Comment;
import com.cyroria.datatype.Post;
import com.cyroria.retrivedata.GetCommentsList;
import com.cyroria.sufraty.R;
import com.cyroria.viewclasses.LikesDialog;
import com.cyroria.viewclasses.PostEditDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Implements OnScrollListener, but both scroll callbacks here are empty, so scrolling triggers
 * nothing in this fragment.
 */
public class PostDetailsFragment extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Post being shown; null when the arguments lack it or it cannot be cast, in which case later
	 * steps throw inside their catch blocks.
	 */
	private Post currentPost;

	private View rootView;

	/**
	 * True when the current user may delete and edit the post; decides the overflow menu items and
	 * whether the progress score is visible.
	 */
	private boolean enableEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.post_details_layout, container,
				false);

		// Any failure here, such as missing arguments, leaves currentPost null and editing off.
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			currentPost = (Post) getArguments().getSerializable("post");

			// Editing is enabled only when the post's user id equals the stored userid, which
			// defaults to -1 when nothing is stored.
			if (currentPost.getUserId() == pref.getInt("userid", -1)) {
				enableEdit = true;
			} else {
				enableEdit = false;
			}
		} catch (Exception e) {
			currentPost = null;
			enableEdit = false;
		}

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// Stored userid values 1, 2 and 6 get edit rights on every post, overriding the owner
		// check above.
		if (pref.getInt("userid", 0) == 1 || pref.getInt("userid", 0) == 2
				|| pref.getInt("userid", 0) == 6) {
			enableEdit = true;
		}

		// configureView runs first; configureProgressBar then reads the enableEdit value decided
		// above.
		configureView();
		configureProgressBar();
		return rootView;
	}

	/**
	 * Computes a completeness score: 40 to start, plus 20 each for a description longer than one
	 * character, ingredients longer than one character and a category id above 0. Example:
	 * description and category set, no ingredients gives 40 + 20 + 20 = 80%. A null field throws,
	 * and the empty catch leaves the bar and label as the layout defines them.
	 */
	private void configureProgressBar() {
		try {
			ProgressBar bar = (ProgressBar) rootView
					.findViewById(R.id.post_progress_bar);
			bar.setMax(100);
			int progress = 40;
			if (currentPost.getPostDescription().length() > 1) {
				progress = progress + 20;
			}

			if (currentPost.getPostIngredients().length() > 1) {
				progress = progress + 20;
			}

			if (currentPost.getCatID() > 0) {
				progress = progress + 20;
			}

			bar.setProgress(progress);

			TextView progressText = (TextView) rootView
					.findViewById(R.id.myTextProgress);

			progressText.setText(progress + "%");

			// Only users with edit rights see the score, its label and its percentage text.
			if (enableEdit) {
				rootView.findViewById(R.id.progresstext).setVisibility(
						View.VISIBLE);

				bar.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.VISIBLE);

			} else {

				rootView.findViewById(R.id.progresstext).setVisibility(
						View.GONE);

				bar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Fills every view from currentPost and attaches the click and touch handlers; everything sits
	 * in one try, so an exception at any step skips all later steps, including the listeners.
	 */
	private void configureView() {

		try {
			// The banner WebView is hidden in both branches; when online it still loads the remote
			// page, with zoom controls, JavaScript and DOM storage enabled.
			if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {

				rootView.findViewById(R.id.postdetilsadd).setVisibility(
						View.GONE);

				WebView contentt = (WebView) rootView
						.findViewById(R.id.postdetilsadd);
				WebSettings webSettings = contentt.getSettings();
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setJavaScriptEnabled(true);
				contentt.loadUrl("https://www.recipes-app.example/api/banner.php");

			} else {
				rootView.findViewById(R.id.postdetilsadd).setVisibility(
						View.GONE);
			}

			ImageView userThumb = (ImageView) rootView
					.findViewById(R.id.userthumb);
			// Fixed 100 by 100 pixel avatar; the rounded default person image shows until Picasso
			// loads the user's thumbnail and rounds it with RoundedImageTransform.
			userThumb.getLayoutParams().height = 100;
			userThumb.getLayoutParams().width = 100;

			userThumb.setScaleType(ImageView.ScaleType.FIT_XY);

			Drawable defaultholder = Utils.getRoundedImage(BitmapFactory
					.decodeResource(rootView.getContext().getResources(),
							R.drawable.defaultpersonal));

			Picasso.with(rootView.getContext())
					.load(currentPost.getUserThumbImageLink())
					.placeholder(defaultholder)
					.transform(new RoundedImageTransform()).into(userThumb);

			TextView displayName = (TextView) rootView
					.findViewById(R.id.displayname);
			displayName.setText(currentPost.getDisplayName());

			// Get device dimmension
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) rootView.getContext()).getWindowManager()
					.getDefaultDisplay().getMetrics(displaymetrics);
			// The post image is a square as wide as the screen in pixels, for example 1080 by 1080
			// on a 1080-pixel-wide display; Picasso resizes the download to that size and shows a
			// CircularAnimatedDrawable placeholder meanwhile.
			int width = displaymetrics.widthPixels;

			ImageView postImage = (ImageView) rootView
					.findViewById(R.id.postimage);
			postImage.getLayoutParams().height = width;
			postImage.getLayoutParams().width = width;

			Picasso.with(getActivity())
					.load(currentPost.getPostImageSrc())
					.placeholder(
							new CircularAnimatedDrawable("#ffffff", 6.0F,
									postImage)).resize(width, width)
					.into(postImage);

			TextView posttitle = (TextView) rootView
					.findViewById(R.id.posttitle);
			posttitle.setText(currentPost.getPostTitle());

			TextView publishDate = (TextView) rootView
					.findViewById(R.id.timecount);
			publishDate.setText(currentPost.getPublishSince());

			final TextView numberOfLIkes = (TextView) rootView
					.findViewById(R.id.numberoflikes);

			// An empty like count string is shown as 0.
			if (currentPost.getLikesNumber().equalsIgnoreCase("")) {
				numberOfLIkes.setText("0 " + getResources().getString(R.string.likes));
			} else {
				numberOfLIkes.setText(currentPost.getLikesNumber() + " " + getResources().getString(R.string.likes));
			}

			// Any value other than "no", ignoring case, counts as liked and shows the remove icon.
			if (!currentPost.getUserIsLikeIt().equalsIgnoreCase("no")) {
				ImageView rate = (ImageView) rootView
						.findViewById(R.id.action_rate);
				rate.setImageResource(R.drawable.ic_rating_remove);
			} else {
				ImageView rate = (ImageView) rootView
						.findViewById(R.id.action_rate);
				rate.setImageResource(R.drawable.ic_rating_add);
			}

			rootView.findViewById(R.id.action_rate).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Toggles the like locally without waiting for the request: AddLike or
							// RemoveLike is started, then the count, icon and currentPost flags
							// are updated at once. Example: a count of "4" becomes "5" on like and
							// goes back to "4" on unlike.
							if (currentPost.getUserIsLikeIt().equalsIgnoreCase(
									"no")) {
								new AddLike(currentPost.getPostId(),
										rootView.getContext()).execute("");

								try {
									if (currentPost.getLikesNumber()
											.equalsIgnoreCase("")) {
										numberOfLIkes.setText("1 " + getResources().getString(R.string.likes));
										currentPost.setLikesNumber("1");
									} else {
										// A non-numeric count throws here; the catch keeps the old
										// text, but the icon and the liked flag still flip.
										int num = Integer.parseInt(currentPost
												.getLikesNumber()) + 1;
										currentPost.setLikesNumber(num + "");
										numberOfLIkes
												.setText(currentPost
														.getLikesNumber()
														+ " " + getResources().getString(R.string.likes));
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								((ImageView) arg0)
										.setImageResource(R.drawable.ic_rating_remove);
								currentPost.setUserIsLikeIt("yes");
							} else {
								new RemoveLike(currentPost.getPostId(),
										rootView.getContext()).execute("");

								try {
									// An empty count cannot be parsed, so unliking then leaves the
									// count text unchanged while the flag and icon still change.
									int num = Integer.parseInt(currentPost
											.getLikesNumber()) - 1;
									currentPost.setLikesNumber(num + "");
									numberOfLIkes.setText(currentPost
											.getLikesNumber() + " " + getResources().getString(R.string.likes));

								} catch (Exception e) {
									e.printStackTrace();
								}

								currentPost.setUserIsLikeIt("no");
								((ImageView) arg0)
										.setImageResource(R.drawable.ic_rating_add);
							}
						}
					});

			rootView.findViewById(R.id.action_share).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							try {

								final ArrayList<String> items = new ArrayList<String>();

								// Users with edit rights see Delete, Share and Edit; everyone else
								// sees only Share.
								if (enableEdit) {

									items.add("Delete");
									items.add("Share");
									items.add("Edit");

								} else {
									items.add("Share");
								}

								new AlertDialog.Builder(getActivity())
										.setAdapter(
												new ArrayAdapter<String>(
														getActivity(),
														R.layout.overflow_layout,
														R.id.overflow_text,
														items),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														// The chosen label is compared with the literals
														// added above; any label other than Share or Edit
														// falls through to the delete branch.
														if (items.get(which) == "Share") {

															// Shares the post URL as plain text, with the post
															// title as subject, through the system chooser.
															Intent sharingIntent = new Intent(
																	Intent.ACTION_SEND);
															sharingIntent
																	.setType("text/plain");
															String shareBody = currentPost
																	.getPostUrl();
															sharingIntent
																	.putExtra(
																			Intent.EXTRA_SUBJECT,
																			currentPost
																					.getPostTitle());
															sharingIntent
																	.putExtra(
																			Intent.EXTRA_TEXT,
																			shareBody);
															rootView.getContext()
																	.startActivity(
																			Intent.createChooser(
																					sharingIntent,
																					"Share via"));

														} else if (items
																.get(which) == "Edit") {

															// Opens the editor with the post id and its current
															// ingredients, description and category.
															new PostEditDialog()
																	.showDialog(
																			currentPost
																					.getPostId(),
																			currentPost
																					.getPostIngredients(),
																			currentPost
																					.getPostDescription(),
																			currentPost
																					.getCatID());

														} else {
															// Starts the delete request and pops this fragment
															// off the back stack at once, without waiting for
															// the request to finish.
															new DeletePost(
																	currentPost
																			.getPostId())
																	.execute("");
															getFragmentManager()
																	.popBackStack();
														}
														dialog.dismiss();
													}
												})
										.setNegativeButton(
												"Cancel",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();

							} catch (Exception e) {

							}

						}
					});

			// When online, the text fields are filled here and comments load asynchronously
			// through GetCommentsList; details_progressbar is made visible before that request
			// starts.
			if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {

				rootView.findViewById(R.id.details_progressbar).setVisibility(
						View.VISIBLE);

				// The description and its header show only when the description has more than one
				// character, and null hides both; this branch also writes the ingredients text.
				if (currentPost.getPostDescription() != null
						&& currentPost.getPostDescription().length() > 1) {

					rootView.findViewById(R.id.descrpiopoi).setVisibility(
							View.VISIBLE);

					rootView.findViewById(R.id.details_descriptions)
							.setVisibility(View.VISIBLE);
					TextView ingredtext = (TextView) rootView
							.findViewById(R.id.ingredients_details);
					ingredtext.setText(currentPost.getPostIngredients());

					TextView desctext = (TextView) rootView
							.findViewById(R.id.details_descriptions);
					desctext.setText(currentPost.getPostDescription());
				} else {

					rootView.findViewById(R.id.descrpiopoi).setVisibility(
							View.GONE);

					rootView.findViewById(R.id.details_descriptions)
							.setVisibility(View.GONE);
				}

				// Same rule for ingredients: more than one character shows the header and text,
				// anything shorter or null hides both.
				if (currentPost.getPostIngredients() != null
						&& currentPost.getPostIngredients().length() > 1) {

					rootView.findViewById(R.id.ingrediansttextssss)
							.setVisibility(View.VISIBLE);

					rootView.findViewById(R.id.ingredients_details)
							.setVisibility(View.VISIBLE);
					TextView ingredtext = (TextView) rootView
							.findViewById(R.id.ingredients_details);
					ingredtext.setText(currentPost.getPostIngredients());
				} else {
					rootView.findViewById(R.id.ingrediansttextssss)
							.setVisibility(View.GONE);

					rootView.findViewById(R.id.ingredients_details)
							.setVisibility(View.GONE);

				}
				new GetCommentsList(rootView, 1, this,
						currentPost.getPostId()).execute("");
			} else {

				// When offline, comments and, if one is stored, a saved copy of the post come from
				// the local database; that copy replaces currentPost before the text views below
				// are filled.
				SQLiteClass db = new SQLiteClass(getActivity());
				db.open();
				ArrayList<Comment> list = db.getCommentsForAd(currentPost
						.getPostId());

				if (db.getThePost(currentPost.getPostId()) != null) {
					currentPost = db.getThePost(currentPost.getPostId());
				}
				db.close();

				ListView newFeedsListView = (ListView) rootView
						.findViewById(R.id.comments_listView);

				CommentsArrayAdapter adapter = new CommentsArrayAdapter(
						rootView.getContext(), R.id.action_login, list);
				newFeedsListView.setAdapter(adapter);
				Utils.setListViewHeightBasedOnChildren(newFeedsListView);

				// Same visibility rules as the online branch, applied to the post as read from the
				// database.
				if (currentPost.getPostDescription() != null
						&& currentPost.getPostDescription().length() > 1) {

					rootView.findViewById(R.id.descrpiopoi).setVisibility(
							View.VISIBLE);

					rootView.findViewById(R.id.details_descriptions)
							.setVisibility(View.VISIBLE);
					TextView ingredtext = (TextView) rootView
							.findViewById(R.id.ingredients_details);
					ingredtext.setText(currentPost.getPostIngredients());

					TextView desctext = (TextView) rootView
							.findViewById(R.id.details_descriptions);
					desctext.setText(currentPost.getPostDescription());
				} else {

					rootView.findViewById(R.id.descrpiopoi).setVisibility(
							View.GONE);

					rootView.findViewById(R.id.details_descriptions)
							.setVisibility(View.GONE);
				}

				if (currentPost.getPostIngredients() != null
						&& currentPost.getPostIngredients().length() > 1) {

					rootView.findViewById(R.id.ingrediansttextssss)
							.setVisibility(View.VISIBLE);

					rootView.findViewById(R.id.ingredients_details)
							.setVisibility(View.VISIBLE);
					TextView ingredtext = (TextView) rootView
							.findViewById(R.id.ingredients_details);
					ingredtext.setText(currentPost.getPostIngredients());
				} else {
					rootView.findViewById(R.id.ingrediansttextssss)
							.setVisibility(View.GONE);

					rootView.findViewById(R.id.ingredients_details)
							.setVisibility(View.GONE);

				}
			}

			final EditText addcoment = (EditText) rootView
					.findViewById(R.id.addcomment);
			// Acts only when the finger lifts over the right-hand compound drawable, which serves
			// as a send button: x must be at least the field width minus the drawable width.
			// Example: a 600 px field with a 48 px icon reacts when x >= 552.
			addcoment.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// touch released on the right-hand drawable
						if (event.getX() >= (v.getWidth() - ((EditText) v)
								.getCompoundDrawables()[2].getBounds().width())) {

							// A comment needs at least two characters; longer text starts
							// AddComment and clears the field, while shorter text shows a toast.
							// The keyboard is hidden in both cases.
							if (((EditText) v).getText().toString().length() > 1) {

								rootView.findViewById(R.id.details_progressbar)
										.setVisibility(View.VISIBLE);
								new AddComment(currentPost.getPostId(),
										getActivity(), ((EditText) v)
												.getText().toString(),
										PostDetailsFragment.this, rootView)
										.execute("");

								((EditText) v).setText("");
							} else {
								Toast.makeText(
										getActivity(),
										"Comment connet be empty",
										Toast.LENGTH_LONG).show();
							}
							// hide the keybord
							hideSoftKeyboard();
							// Returning false leaves the event to the EditText's own handling, so
							// focus and the cursor still behave normally.
							return false;
						}
					}
					return false;
				}
			});

			// Opens UserInformationFragment with the whole post under "id", replacing
			// content_frame and adding the transaction to the back stack so Back returns to this
			// post.
			displayName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					UserInformationFragment fragment = new UserInformationFragment();
					Bundle b = new Bundle();
					b.putSerializable("id", currentPost);
					fragment.setArguments(b);
					FragmentManager fragmentManager = getActivity()
							.getFragmentManager();
					FragmentTransaction tr = fragmentManager
							.beginTransaction();
					tr.replace(R.id.content_frame, fragment);
					tr.addToBackStack(null);
					tr.commit();
				}
			});

			// Same navigation as tapping the display name.
			userThumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInformationFragment fragment = new UserInformationFragment();
					Bundle b = new Bundle();
					b.putSerializable("id", currentPost);
					fragment.setArguments(b);
					FragmentManager fragmentManager = getActivity()
							.getFragmentManager();
					FragmentTransaction tr = fragmentManager
							.beginTransaction();
					tr.replace(R.id.content_frame, fragment);
					tr.addToBackStack(null);
					tr.commit();
				}
			});

			// Tapping the like count opens LikesDialog for this post id.
			numberOfLIkes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new LikesDialog().showDialog(currentPost.getPostId());

				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Hides the soft keyboard using the window token of the focused view; does nothing when no
	 * view has focus.
	 */
	public void hideSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Shows the progress bar, then requests the comments again with the same GetCommentsList
	 * arguments as the first online load. Separate catch blocks mean a missing view does not stop
	 * the reload.
	 */
	public void refreshComments() {
		try {
			rootView.findViewById(R.id.details_progressbar).setVisibility(
					View.VISIBLE);
		} catch (Exception e) {
		}

		try {

			new GetCommentsList(rootView, 1, this, currentPost.getPostId())
					.execute("");

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
