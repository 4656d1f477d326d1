package com.cyroria.datatype;

/**
 * A recipe post. It extends Users because a post carries its author: the author's id, user name,
 * display name and thumb are the inherited fields, so a Post handed over as "id" opens the
 * author's profile.
 */
public class Post extends Users {

	/**
	 * The value is fixed so that serialized Posts stay readable after compatible changes, such as
	 * added fields.
	 */
	private static final long serialVersionUID = 1L;

	private int postId;
	private int catID;
	private int commentsNumber;
	private int shareNumber;
	/**
	 * userIsLike and userIsLikeIt are separate fields, and setting one leaves the other unchanged.
	 */
	private int userIsLike;
	/**
	 * The like count is kept as text, as given.
	 */
	private String likesNumber;
	// "yes" when the signed-in user likes the post; the detail page compares it, so never null.
	private String userIsLikeIt = "no";
	// "adv" for an advertisement row; a plain post has an empty type.
	private String postType = "";
	private String postTitle;
	private String postDescription;
	private String postIngredients;
	private String postImageSrc;
	private String postImageThumb;
	private String postUrl;
	private String postDate;
	private String postDateGmt;
	/**
	 * This is text, unlike Comment's commentSince, which is an int of seconds.
	 */
	private String publishSince;

	/**
	 * The author's id, the same value as getUserID().
	 */
	public int getUserId() {
		// Post has no field of its own for this, so setUserId and setUserID write the same value.
		return getUserID();
	}

	public void setUserId(int userId) {
		setUserID(userId);
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public int getCatID() {
		return catID;
	}

	public void setCatID(int catID) {
		this.catID = catID;
	}

	public int getCommentsNumber() {
		return commentsNumber;
	}

	public void setCommentsNumber(int commentsNumber) {
		this.commentsNumber = commentsNumber;
	}

	public int getShareNumber() {
		return shareNumber;
	}

	public void setShareNumber(int shareNumber) {
		this.shareNumber = shareNumber;
	}

	public int getUserIsLike() {
		return userIsLike;
	}

	public void setUserIsLike(int userIsLike) {
		this.userIsLike = userIsLike;
	}

	public String getLikesNumber() {
		return likesNumber;
	}

	public void setLikesNumber(String likesNumber) {
		this.likesNumber = likesNumber;
	}

	public String getUserIsLikeIt() {
		return userIsLikeIt;
	}

	public void setUserIsLikeIt(String userIsLikeIt) {
		// Pass "yes" or "no". The setter stores anything, including null, which the detail page's
		// comparison doesn't expect.
		this.userIsLikeIt = userIsLikeIt;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		// Pass "adv" or an empty string. A null here replaces the non-null default.
		this.postType = postType;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostDescription() {
		return postDescription;
	}

	public void setPostDescription(String postDescription) {
		this.postDescription = postDescription;
	}

	public String getPostIngredients() {
		return postIngredients;
	}

	public void setPostIngredients(String postIngredients) {
		this.postIngredients = postIngredients;
	}

	public String getPostImageSrc() {
		return postImageSrc;
	}

	public void setPostImageSrc(String postImageSrc) {
		this.postImageSrc = postImageSrc;
	}

	public String getPostImageThumb() {
		return postImageThumb;
	}

	public void setPostImageThumb(String postImageThumb) {
		this.postImageThumb = postImageThumb;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getPostDateGmt() {
		return postDateGmt;
	}

	public void setPostDateGmt(String postDateGmt) {
		this.postDateGmt = postDateGmt;
	}

	public String getPublishSince() {
		return publishSince;
	}

	public void setPublishSince(String publishSince) {
		this.publishSince = publishSince;
	}
}
