package com.cyroria.datatype;

/**
 * One comment on a post, with its author's id, name and thumb.
 */
public class Comment {

	/**
	 * The fields start as 0 or null, and the setters store whatever they are given.
	 */
	private int autherId;
	private String autherName;
	private String autherThumb;
	private String commentContent;
	/**
	 * The date is kept as text and never parsed here. Ordering uses commentSince instead.
	 */
	private String commentDate;
	// Seconds between the comment and now; the comments list is sorted by it.
	private int commentSince;

	public int getAutherId() {
		return autherId;
	}

	public void setAutherId(int autherId) {
		this.autherId = autherId;
	}

	public String getAutherName() {
		return autherName;
	}

	public void setAutherName(String autherName) {
		this.autherName = autherName;
	}

	public String getAutherThumb() {
		return autherThumb;
	}

	public void setAutherThumb(String autherThumb) {
		this.autherThumb = autherThumb;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public int getCommentSince() {
		return commentSince;
	}

	/**
	 * A signed int of seconds covers about 68 years.
	 */
	public void setCommentSince(int commentSince) {
		this.commentSince = commentSince;
	}
}
