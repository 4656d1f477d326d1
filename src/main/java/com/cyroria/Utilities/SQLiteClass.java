/*
 * Caches posts and their comments in a local SQLite database so screens can show them without
 * reloading. A caller builds the object with a Context, calls open() before anything else, and
 * calls close() when done; every other method uses the database handle that open() stores. Posts
 * live in three tables with identical columns (POSTS, MYRECIPEPOSTS and ILIKEPOSTS), and comments
 * live in COMMENTS keyed to a post id. Each add method copies every field of a Post or Comment
 * into ContentValues, and each post add skips the insert when its table already holds that id.
 * Readers load a whole table through a cursor and rebuild Post or Comment objects, and getThePost
 * falls back from POSTS to the other two tables.
 */
package com.cyroria.Utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyroria.datatype.Comment;
import com.cyroria.datatype.Post;

import java.util.ArrayList;

public class SQLiteClass {

	/**
	 * Column names for COMMENTS, public so callers can refer to them; KEY_COMMENTS_POSTID holds
	 * the id of the post a comment belongs to, and deleteComments and getCommentsForAd select rows
	 * by it.
	 */
	public static final String KEY_COMMENTS_CONTENT = "com_content",
			KEY_COMMENTS_SENDERNAME = "com_sender",
			KEY_COMMENTS_SINCE = "com_since",
			KEY_COMMENTS_ROWID = "com_id",
			KEY_COMMENTS_SENDERID = "com_senderid",
			KEY_COMMENTS_DATE = "com_date",
			KEY_COMMENTS_SENDERTHUMB = "com_senderthumb",
			KEY_COMMENTS_POSTID = "ads_id";

	/**
	 * Column names shared by all three post tables, which lets one ContentValues layout and one
	 * set of cursor indexes serve every table; KEY_POST_ROWID is declared INTEGER PRIMARY KEY, so
	 * the post id given by the caller becomes the SQLite rowid.
	 */
	public static final String KEY_POST_ROWID = "post_id",
			KEY_POST_USERID = "user_id",
			KEY_POST_COMMENTNUMBER = "post_commnetnumber",
			KEY_POST_SHARENUMBER = "post_sharenumber",
			KEY_POST_ISUSERLIKE = "ppost_isuserliek",
			KEY_POST_LIKESNUMBER = "post_likenumber",
			KEY_POST_ISUSERLIKEIT = "ppost_isuserliekit",
			KEY_POST_USERNAME = "post_username",
			KEY_POST_USERTHUMB = "post_userthumb",
			KEY_POST_DISPLAYNAME = "post_displayname",
			KEY_POST_PUBLISHSINCE = "post_publishsince",
			KEY_POST_PUBLISHDATE = "post_date",
			KEY_POST_TITLE = "post_title", KEY_POST_IMAGESRC = "post_thumb",
			KEY_POST_IMAGETHUMB = "post_imagethumb",
			KEY_POST_INGR = "post_ingre", KEY_POST_URL = "post_url",
			KEY_POST_DESC = "post_desc",
			KEY_POST_PUBLISHDATEGMT = "post_dategmt";
	/**
	 * Changing DATABASE_NAME makes the helper open a different file, so the tables and data held
	 * under the old name are no longer reached.
	 */
	private static final String DATABASE_NAME = "Sufratydatabase";
	private static final String DATABASE_COMMENTS_TABLE = "COMMENTS";

	private static final String DATABASE_POSTLIST_TABLE = "POSTS";
	private static final String DATABASE_POSTLIST_MYRECIPE = "MYRECIPEPOSTS";
	private static final String DATABASE_POSTLIST_ILIKE = "ILIKEPOSTS";
	/**
	 * When this number is raised, SQLiteOpenHelper calls onUpgrade on devices that already hold an
	 * older file, and here that wipes and recreates every table.
	 */
	private static final int DATABASE_VERSION = 2;

	
	/**
	 * ourHelper and ourDatabase stay null until open() runs, so calling any data method first
	 * throws a NullPointerException; ourContext is fixed by the constructor.
	 */
	private DbHelper ourHelper;
	private final Context ourContext;
	private SQLiteDatabase ourDatabase;

	/**
	 * Schema owner: SQLiteOpenHelper calls onCreate the first time the file is opened and
	 * onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// com_id is INTEGER PRIMARY KEY and addComment never sets it, so SQLite assigns a new
			// rowid for each inserted comment.
			db.execSQL("CREATE TABLE " + DATABASE_COMMENTS_TABLE + " ("
					+ KEY_COMMENTS_ROWID + " INTEGER PRIMARY KEY, "
					+ KEY_COMMENTS_POSTID + " INTEGER ,"
					+ KEY_COMMENTS_SENDERID + " INTEGER ,"
					+ KEY_COMMENTS_CONTENT + " TEXT  ,"
					+ KEY_COMMENTS_SENDERNAME + " TEXT  ,"
					+ KEY_COMMENTS_SENDERTHUMB + " TEXT  ,"
					+ KEY_COMMENTS_SINCE + " TEXT  ," + KEY_COMMENTS_DATE
					+ " TEXT );");
			// post_id is the primary key here, so inserting an id that already exists fails and
			// insert returns -1; addPost checks for the id first and returns 0 instead. The likes
			// number column is TEXT because the readers fetch it with getString.
			db.execSQL("CREATE TABLE " + DATABASE_POSTLIST_TABLE + " ("
					+ KEY_POST_ROWID + " INTEGER PRIMARY KEY , "
					+ KEY_POST_USERID + " INTEGER ," + KEY_POST_COMMENTNUMBER
					+ " INTEGER ," + KEY_POST_SHARENUMBER + " INTEGER ,"
					+ KEY_POST_ISUSERLIKE + " INTEGER ," + KEY_POST_LIKESNUMBER
					+ " TEXT ," + KEY_POST_ISUSERLIKEIT + " TEXT ,"
					+ KEY_POST_USERNAME + " TEXT  ," + KEY_POST_USERTHUMB
					+ " TEXT  ," + KEY_POST_DISPLAYNAME + " TEXT  ,"
					+ KEY_POST_PUBLISHSINCE + " TEXT ," + KEY_POST_PUBLISHDATE
					+ " TEXT ," + KEY_POST_TITLE + " TEXT ,"
					+ KEY_POST_IMAGESRC + " TEXT ," + KEY_POST_IMAGETHUMB
					+ " TEXT ," + KEY_POST_INGR + " TEXT ," + KEY_POST_URL
					+ " TEXT ," + KEY_POST_DESC + " TEXT ,"
					+ KEY_POST_PUBLISHDATEGMT + " TEXT );");
			// Same column list as POSTS; a column added to one post table must be added to all
			// three statements, or the shared ContentValues and cursor code will not match.
			db.execSQL("CREATE TABLE " + DATABASE_POSTLIST_MYRECIPE + " ("
					+ KEY_POST_ROWID + " INTEGER PRIMARY KEY , "
					+ KEY_POST_USERID + " INTEGER ," + KEY_POST_COMMENTNUMBER
					+ " INTEGER ," + KEY_POST_SHARENUMBER + " INTEGER ,"
					+ KEY_POST_ISUSERLIKE + " INTEGER ," + KEY_POST_LIKESNUMBER
					+ " TEXT ," + KEY_POST_ISUSERLIKEIT + " TEXT ,"
					+ KEY_POST_USERNAME + " TEXT  ," + KEY_POST_USERTHUMB
					+ " TEXT  ," + KEY_POST_DISPLAYNAME + " TEXT  ,"
					+ KEY_POST_PUBLISHSINCE + " TEXT ," + KEY_POST_PUBLISHDATE
					+ " TEXT ," + KEY_POST_TITLE + " TEXT ,"
					+ KEY_POST_IMAGESRC + " TEXT ," + KEY_POST_IMAGETHUMB
					+ " TEXT ," + KEY_POST_INGR + " TEXT ," + KEY_POST_URL
					+ " TEXT ," + KEY_POST_DESC + " TEXT ,"
					+ KEY_POST_PUBLISHDATEGMT + " TEXT );");
			// Third copy of the post schema, read by getThePostIlike, getIlikePosts and the
			// fallback in getThePost.
			db.execSQL("CREATE TABLE " + DATABASE_POSTLIST_ILIKE + " ("
					+ KEY_POST_ROWID + " INTEGER PRIMARY KEY , "
					+ KEY_POST_USERID + " INTEGER ," + KEY_POST_COMMENTNUMBER
					+ " INTEGER ," + KEY_POST_SHARENUMBER + " INTEGER ,"
					+ KEY_POST_ISUSERLIKE + " INTEGER ," + KEY_POST_LIKESNUMBER
					+ " TEXT ," + KEY_POST_ISUSERLIKEIT + " TEXT ,"
					+ KEY_POST_USERNAME + " TEXT  ," + KEY_POST_USERTHUMB
					+ " TEXT  ," + KEY_POST_DISPLAYNAME + " TEXT  ,"
					+ KEY_POST_PUBLISHSINCE + " TEXT ," + KEY_POST_PUBLISHDATE
					+ " TEXT ," + KEY_POST_TITLE + " TEXT ,"
					+ KEY_POST_IMAGESRC + " TEXT ," + KEY_POST_IMAGETHUMB
					+ " TEXT ," + KEY_POST_INGR + " TEXT ," + KEY_POST_URL
					+ " TEXT ," + KEY_POST_DESC + " TEXT ,"
					+ KEY_POST_PUBLISHDATEGMT + " TEXT );");
		}

		/**
		 * No migration: all four tables are dropped and rebuilt empty, so every cached post and
		 * comment is lost whenever the version changes.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_POSTLIST_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_POSTLIST_ILIKE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_POSTLIST_MYRECIPE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_COMMENTS_TABLE);
			onCreate(db);
		}

	}

	/**
	 * Only stores the Context; the database is neither opened nor created until open() is called.
	 */
	public SQLiteClass(Context c) {
		ourContext = c;
	}

	/**
	 * getWritableDatabase creates the file and runs onCreate or onUpgrade on first use, so schema
	 * work happens here; returning this lets a caller write new SQLiteClass(ctx).open() in one
	 * expression.
	 */
	public SQLiteClass open() throws SQLException {
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes ourDatabase too; afterwards the object can be used again only
	 * after calling open() again, which builds a fresh helper.
	 */
	public void close() {
		ourHelper.close();
	}

	/**
	 * Inserts one COMMENTS row tied to postID and returns the new rowid, or -1 on failure. There
	 * is no duplicate check, so storing the same comment twice gives two rows; callers replace a
	 * post's comments by calling deleteComments first.
	 */
	public long addComment(Comment c, int postID) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_COMMENTS_CONTENT, c.getCommentContent());
		cv.put(KEY_COMMENTS_DATE, c.getCommentDate());
		cv.put(KEY_COMMENTS_SENDERNAME, c.getAutherName());
		cv.put(KEY_COMMENTS_SENDERID, c.getAutherId());
		cv.put(KEY_COMMENTS_SENDERTHUMB, c.getAutherThumb());
		cv.put(KEY_COMMENTS_SINCE, c.getCommentSince());
		cv.put(KEY_COMMENTS_POSTID, postID);
		return ourDatabase.insert(DATABASE_COMMENTS_TABLE, null, cv);
	}

	/**
	 * Removes the comments stored under postID, so that a freshly loaded page replaces them.
	 */
	public void deleteComments(int postID) {
		// postID is passed as a bound text argument; the INTEGER affinity of the column converts
		// it for the comparison, so "5" matches a row stored as 5.
		ourDatabase.delete(DATABASE_COMMENTS_TABLE, KEY_COMMENTS_POSTID + "=?",
				new String[] { String.valueOf(postID) });
	}

	/**
	 * Caches a post in POSTS. Returns 0 when POSTS already holds the id, otherwise the insert result:
	 * the row id, or -1 on failure.
	 */
	public long addPost(Post p) {
		 

		ContentValues cv = new ContentValues();
		cv.put(KEY_POST_COMMENTNUMBER, p.getCommentsNumber());
		cv.put(KEY_POST_DESC, p.getPostDescription());
		cv.put(KEY_POST_DISPLAYNAME, p.getDisplayName());
		cv.put(KEY_POST_IMAGESRC, p.getPostImageSrc());
		cv.put(KEY_POST_IMAGETHUMB, p.getPostImageThumb());
		cv.put(KEY_POST_INGR, p.getPostIngredients());
		cv.put(KEY_POST_ISUSERLIKE, p.getUserIsLike());
		cv.put(KEY_POST_ISUSERLIKEIT, p.getUserIsLikeIt());
		cv.put(KEY_POST_LIKESNUMBER, p.getLikesNumber());
		cv.put(KEY_POST_PUBLISHDATE, p.getPostDate());
		cv.put(KEY_POST_PUBLISHDATEGMT, p.getPostDateGmt());
		cv.put(KEY_POST_PUBLISHSINCE, p.getPublishSince());
		// The row is keyed by the caller's post id rather than an auto-assigned rowid, which is
		// what lets the duplicate check and getThePost find it by that id.
		cv.put(KEY_POST_ROWID, p.getPostId());
		cv.put(KEY_POST_SHARENUMBER, p.getShareNumber());
		cv.put(KEY_POST_TITLE, p.getPostTitle());
		cv.put(KEY_POST_USERID, p.getUserId());
		cv.put(KEY_POST_USERNAME, p.getUserName());
		cv.put(KEY_POST_USERTHUMB, p.getUserThumbImageLink());
		cv.put(KEY_POST_URL, p.getPostUrl());

		// The duplicate check looks only at POSTS, so a post that is also liked or one's own recipe
		// still shows in the feed.
		if (DatabaseUtils.queryNumEntries(ourDatabase, DATABASE_POSTLIST_TABLE, KEY_POST_ROWID + "=?",
				new String[] { String.valueOf(p.getPostId()) }) > 0) {
			return 0;
		}
		
		return ourDatabase.insert(DATABASE_POSTLIST_TABLE, null, cv);
	}

	/**
	 * Same mapping as addPost, aimed at MYRECIPEPOSTS; returns 0 when the id is already stored,
	 * otherwise the insert result, the new rowid or -1.
	 */
	public long addPostMyrecipe(Post p) {

		ContentValues cv = new ContentValues();
		cv.put(KEY_POST_COMMENTNUMBER, p.getCommentsNumber());
		cv.put(KEY_POST_DESC, p.getPostDescription());
		cv.put(KEY_POST_DISPLAYNAME, p.getDisplayName());
		cv.put(KEY_POST_IMAGESRC, p.getPostImageSrc());
		cv.put(KEY_POST_IMAGETHUMB, p.getPostImageThumb());
		cv.put(KEY_POST_INGR, p.getPostIngredients());
		cv.put(KEY_POST_ISUSERLIKE, p.getUserIsLike());
		cv.put(KEY_POST_ISUSERLIKEIT, p.getUserIsLikeIt());
		cv.put(KEY_POST_LIKESNUMBER, p.getLikesNumber());
		cv.put(KEY_POST_PUBLISHDATE, p.getPostDate());
		cv.put(KEY_POST_PUBLISHDATEGMT, p.getPostDateGmt());
		cv.put(KEY_POST_PUBLISHSINCE, p.getPublishSince());
		cv.put(KEY_POST_ROWID, p.getPostId());
		cv.put(KEY_POST_SHARENUMBER, p.getShareNumber());
		cv.put(KEY_POST_TITLE, p.getPostTitle());
		cv.put(KEY_POST_USERID, p.getUserId());
		cv.put(KEY_POST_USERNAME, p.getUserName());
		cv.put(KEY_POST_USERTHUMB, p.getUserThumbImageLink());
		cv.put(KEY_POST_URL, p.getPostUrl());

		// The duplicate test goes through getThePostMyrecipe, which reads the whole table, so each
		// add costs a full scan of MYRECIPEPOSTS.
		if (getThePostMyrecipe(p.getPostId()) != null) {
			return 0;
		}
		
		return ourDatabase.insert(DATABASE_POSTLIST_MYRECIPE, null, cv);
	}
	
	/**
	 * Looks up one post in MYRECIPEPOSTS by loading every row and comparing ids in Java; it
	 * returns a filled Post on a match and null when the id is absent or the table is empty.
	 */
	private Post getThePostMyrecipe(int id) {
		
		Cursor c = ourDatabase.query(DATABASE_POSTLIST_MYRECIPE, null, null, null, null, null,
				null);
		Post x = null;

		// Column indexes are looked up once, before the loop, and reused for every row; a name
		// missing from the table would give -1 and make the later getter calls fail.
		int iPostCommentsNumber = c.getColumnIndex(KEY_POST_COMMENTNUMBER);
		int iPostDescription = c.getColumnIndex(KEY_POST_DESC);
		int iPostDisplayName = c.getColumnIndex(KEY_POST_DISPLAYNAME);
		int iPostImageSrc = c.getColumnIndex(KEY_POST_IMAGESRC);
		int iPostImageThumb = c.getColumnIndex(KEY_POST_IMAGETHUMB);
		int iPostIngr = c.getColumnIndex(KEY_POST_INGR);
		int iPostUserisLike = c.getColumnIndex(KEY_POST_ISUSERLIKE);
		int iPostUserlikeIt = c.getColumnIndex(KEY_POST_ISUSERLIKEIT);
		int iPostlikesNumber = c.getColumnIndex(KEY_POST_LIKESNUMBER);
		int iPostDateHuman = c.getColumnIndex(KEY_POST_PUBLISHDATE);
		int iPostDate = c.getColumnIndex(KEY_POST_PUBLISHDATEGMT);
		int iPostPublishSince = c.getColumnIndex(KEY_POST_PUBLISHSINCE);
		int iPostID = c.getColumnIndex(KEY_POST_ROWID);
		int iPostShareNum = c.getColumnIndex(KEY_POST_SHARENUMBER);
		int iPostTitle = c.getColumnIndex(KEY_POST_TITLE);
		int iPostAuthID = c.getColumnIndex(KEY_POST_USERID);
		int iPostAuthName = c.getColumnIndex(KEY_POST_USERNAME);
		int iPostAuthThumbLink = c.getColumnIndex(KEY_POST_USERTHUMB);
		int iPostlink = c.getColumnIndex(KEY_POST_URL);

		// On an empty cursor moveToLast returns false and leaves the position before the first
		// row, so isBeforeFirst is true at once and the loop body never runs, leaving x null.
		for (c.moveToLast(); !c.isBeforeFirst(); c.moveToPrevious()) {

			if (c.getInt(iPostID) == id) {
				x = new Post();
				x.setCommentsNumber(c.getInt(iPostCommentsNumber));
				x.setDisplayName(c.getString(iPostDisplayName));
				x.setLikesNumber(c.getString(iPostlikesNumber));
				x.setPostDate(c.getString(iPostDateHuman));
				x.setPostDateGmt(c.getString(iPostDate));
				x.setPostDescription(c.getString(iPostDescription));
				x.setPostId(c.getInt(iPostID));
				x.setPostImageSrc(c.getString(iPostImageSrc));
				x.setPostImageThumb(c.getString(iPostImageThumb));
				x.setPostIngredients(c.getString(iPostIngr));
				x.setPostTitle(c.getString(iPostTitle));
				x.setPublishSince(c.getString(iPostPublishSince));
				x.setShareNumber(c.getInt(iPostShareNum));
				x.setUserId(c.getInt(iPostAuthID));
				x.setUserIsLike(c.getInt(iPostUserisLike));
				x.setUserIsLikeIt(c.getString(iPostUserlikeIt));
				x.setUserName(c.getString(iPostAuthName));
				x.setUserThumbImageLink(c.getString(iPostAuthThumbLink));
				x.setPostUrl(c.getString(iPostlink));

				// post_id is the primary key, so at most one row can match and the scan can stop
				// at the first hit.
				break;
			}
		}

		// The cursor is closed on both the found and the not-found paths because both leave the
		// loop and reach this line.
		c.close();
		return x;
	}
	
	/**
	 * Same mapping as addPost, aimed at ILIKEPOSTS; returns 0 when getThePostIlike already finds
	 * the id, otherwise the insert result.
	 */
	public long addIlikePost(Post p) {

		ContentValues cv = new ContentValues();
		cv.put(KEY_POST_COMMENTNUMBER, p.getCommentsNumber());
		cv.put(KEY_POST_DESC, p.getPostDescription());
		cv.put(KEY_POST_DISPLAYNAME, p.getDisplayName());
		cv.put(KEY_POST_IMAGESRC, p.getPostImageSrc());
		cv.put(KEY_POST_IMAGETHUMB, p.getPostImageThumb());
		cv.put(KEY_POST_INGR, p.getPostIngredients());
		cv.put(KEY_POST_ISUSERLIKE, p.getUserIsLike());
		cv.put(KEY_POST_ISUSERLIKEIT, p.getUserIsLikeIt());
		cv.put(KEY_POST_LIKESNUMBER, p.getLikesNumber());
		cv.put(KEY_POST_PUBLISHDATE, p.getPostDate());
		cv.put(KEY_POST_PUBLISHDATEGMT, p.getPostDateGmt());
		cv.put(KEY_POST_PUBLISHSINCE, p.getPublishSince());
		cv.put(KEY_POST_ROWID, p.getPostId());
		cv.put(KEY_POST_SHARENUMBER, p.getShareNumber());
		cv.put(KEY_POST_TITLE, p.getPostTitle());
		cv.put(KEY_POST_USERID, p.getUserId());
		cv.put(KEY_POST_USERNAME, p.getUserName());
		cv.put(KEY_POST_USERTHUMB, p.getUserThumbImageLink());
		cv.put(KEY_POST_URL, p.getPostUrl());

		if (getThePostIlike(p.getPostId()) != null) {
			return 0;
		}
		
		return ourDatabase.insert(DATABASE_POSTLIST_ILIKE, null, cv);
	}

	/**
	 * ILIKEPOSTS twin of getThePostMyrecipe: a full-table scan from the last row back, returning
	 * the matching Post or null.
	 */
	private Post getThePostIlike(int id) {
		
		Cursor c = ourDatabase.query(DATABASE_POSTLIST_ILIKE, null, null, null, null, null,
				null);
		Post x = null;

		int iPostCommentsNumber = c.getColumnIndex(KEY_POST_COMMENTNUMBER);
		int iPostDescription = c.getColumnIndex(KEY_POST_DESC);
		int iPostDisplayName = c.getColumnIndex(KEY_POST_DISPLAYNAME);
		int iPostImageSrc = c.getColumnIndex(KEY_POST_IMAGESRC);
		int iPostImageThumb = c.getColumnIndex(KEY_POST_IMAGETHUMB);
		int iPostIngr = c.getColumnIndex(KEY_POST_INGR);
		int iPostUserisLike = c.getColumnIndex(KEY_POST_ISUSERLIKE);
		int iPostUserlikeIt = c.getColumnIndex(KEY_POST_ISUSERLIKEIT);
		int iPostlikesNumber = c.getColumnIndex(KEY_POST_LIKESNUMBER);
		int iPostDateHuman = c.getColumnIndex(KEY_POST_PUBLISHDATE);
		int iPostDate = c.getColumnIndex(KEY_POST_PUBLISHDATEGMT);
		int iPostPublishSince = c.getColumnIndex(KEY_POST_PUBLISHSINCE);
		int iPostID = c.getColumnIndex(KEY_POST_ROWID);
		int iPostShareNum = c.getColumnIndex(KEY_POST_SHARENUMBER);
		int iPostTitle = c.getColumnIndex(KEY_POST_TITLE);
		int iPostAuthID = c.getColumnIndex(KEY_POST_USERID);
		int iPostAuthName = c.getColumnIndex(KEY_POST_USERNAME);
		int iPostAuthThumbLink = c.getColumnIndex(KEY_POST_USERTHUMB);
		int iPostlink = c.getColumnIndex(KEY_POST_URL);

		for (c.moveToLast(); !c.isBeforeFirst(); c.moveToPrevious()) {

			if (c.getInt(iPostID) == id) {
				x = new Post();
				x.setCommentsNumber(c.getInt(iPostCommentsNumber));
				x.setDisplayName(c.getString(iPostDisplayName));
				x.setLikesNumber(c.getString(iPostlikesNumber));
				x.setPostDate(c.getString(iPostDateHuman));
				x.setPostDateGmt(c.getString(iPostDate));
				x.setPostDescription(c.getString(iPostDescription));
				x.setPostId(c.getInt(iPostID));
				x.setPostImageSrc(c.getString(iPostImageSrc));
				x.setPostImageThumb(c.getString(iPostImageThumb));
				x.setPostIngredients(c.getString(iPostIngr));
				x.setPostTitle(c.getString(iPostTitle));
				x.setPublishSince(c.getString(iPostPublishSince));
				x.setShareNumber(c.getInt(iPostShareNum));
				x.setUserId(c.getInt(iPostAuthID));
				x.setUserIsLike(c.getInt(iPostUserisLike));
				x.setUserIsLikeIt(c.getString(iPostUserlikeIt));
				x.setUserName(c.getString(iPostAuthName));
				x.setUserThumbImageLink(c.getString(iPostAuthThumbLink));
				x.setPostUrl(c.getString(iPostlink));

				break;
			}
		}

		c.close();
		return x;
	}

	/**
	 * Loads every COMMENTS row and keeps those whose post id equals postId, filtering in Java
	 * instead of in the query. Rows are added in cursor order from first to last, unlike the post
	 * readers, and the result is an empty list, not null, when nothing matches.
	 */
	public ArrayList<Comment> getCommentsForAd(int postId) {
		Cursor c = ourDatabase.query(DATABASE_COMMENTS_TABLE, null, null, null,
				null, null, null);
		ArrayList<Comment> x = new ArrayList<Comment>();

		int iComPostid = c.getColumnIndex(KEY_COMMENTS_POSTID);
		int iComContent = c.getColumnIndex(KEY_COMMENTS_CONTENT);
		int iComDate = c.getColumnIndex(KEY_COMMENTS_DATE);
		int iComSenderName = c.getColumnIndex(KEY_COMMENTS_SENDERNAME);
		int iComSince = c.getColumnIndex(KEY_COMMENTS_SINCE);
		int iComSenderThumb = c.getColumnIndex(KEY_COMMENTS_SENDERTHUMB);
		int iComSenderId = c.getColumnIndex(KEY_COMMENTS_SENDERID);

		// moveToFirst on an empty cursor leaves it after the last row, so isAfterLast ends the
		// loop before any read.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			if (c.getInt(iComPostid) == postId) {
				Comment temp = new Comment();
				temp.setCommentContent(c.getString(iComContent));
				temp.setCommentDate(c.getString(iComDate));
				temp.setAutherName(c.getString(iComSenderName));
				// The since value is read with getInt even though the column is declared TEXT;
				// getInt converts the stored text to a number, so a non-numeric value does not
				// come back as text.
				temp.setCommentSince(c.getInt(iComSince));
				temp.setAutherThumb(c.getString(iComSenderThumb));
				temp.setAutherId(c.getInt(iComSenderId));

				x.add(temp);
			}
		}
		c.close();
		return x;
	}

	/**
	 * Returns every cached POSTS row as a Post, walking the cursor from last to first, so the list
	 * is the reverse of cursor order: rows with ids 3, 7 and 9 in that order come back as 9, 7, 3.
	 */
	public ArrayList<Post> getPosts() {
		Cursor c = ourDatabase.query(DATABASE_POSTLIST_TABLE, null, null, null, null, null,
				null);
		ArrayList<Post> x = new ArrayList<Post>();

		int iPostCommentsNumber = c.getColumnIndex(KEY_POST_COMMENTNUMBER);
		int iPostDescription = c.getColumnIndex(KEY_POST_DESC);
		int iPostDisplayName = c.getColumnIndex(KEY_POST_DISPLAYNAME);
		int iPostImageSrc = c.getColumnIndex(KEY_POST_IMAGESRC);
		int iPostImageThumb = c.getColumnIndex(KEY_POST_IMAGETHUMB);
		int iPostIngr = c.getColumnIndex(KEY_POST_INGR);
		int iPostUserisLike = c.getColumnIndex(KEY_POST_ISUSERLIKE);
		int iPostUserlikeIt = c.getColumnIndex(KEY_POST_ISUSERLIKEIT);
		int iPostlikesNumber = c.getColumnIndex(KEY_POST_LIKESNUMBER);
		int iPostDateHuman = c.getColumnIndex(KEY_POST_PUBLISHDATE);
		int iPostDate = c.getColumnIndex(KEY_POST_PUBLISHDATEGMT);
		int iPostPublishSince = c.getColumnIndex(KEY_POST_PUBLISHSINCE);
		int iPostID = c.getColumnIndex(KEY_POST_ROWID);
		int iPostShareNum = c.getColumnIndex(KEY_POST_SHARENUMBER);
		int iPostTitle = c.getColumnIndex(KEY_POST_TITLE);
		int iPostAuthID = c.getColumnIndex(KEY_POST_USERID);
		int iPostAuthName = c.getColumnIndex(KEY_POST_USERNAME);
		int iPostAuthThumbLink = c.getColumnIndex(KEY_POST_USERTHUMB);
		int iPostlink = c.getColumnIndex(KEY_POST_URL);

		// If POSTS is empty, moveToLast leaves the cursor before the first row, the while test
		// fails at once, and an empty list is returned.
		c.moveToLast();
		while (!c.isBeforeFirst()) {
			Post temp = new Post();
			temp.setCommentsNumber(c.getInt(iPostCommentsNumber));
			temp.setDisplayName(c.getString(iPostDisplayName));
			temp.setLikesNumber(c.getString(iPostlikesNumber));
			temp.setPostDate(c.getString(iPostDateHuman));
			temp.setPostDateGmt(c.getString(iPostDate));
			temp.setPostDescription(c.getString(iPostDescription));
			temp.setPostId(c.getInt(iPostID));
			temp.setPostImageSrc(c.getString(iPostImageSrc));
			temp.setPostImageThumb(c.getString(iPostImageThumb));
			temp.setPostIngredients(c.getString(iPostIngr));
			temp.setPostTitle(c.getString(iPostTitle));
			temp.setPublishSince(c.getString(iPostPublishSince));
			temp.setShareNumber(c.getInt(iPostShareNum));
			temp.setUserId(c.getInt(iPostAuthID));
			temp.setUserIsLike(c.getInt(iPostUserisLike));
			temp.setUserIsLikeIt(c.getString(iPostUserlikeIt));
			temp.setUserName(c.getString(iPostAuthName));
			temp.setUserThumbImageLink(c.getString(iPostAuthThumbLink));
			temp.setPostUrl(c.getString(iPostlink));

			x.add(temp);
			// Stepping back from the first row moves the cursor before the first row, which is the
			// condition that ends the loop.
			c.moveToPrevious();
		}
		c.close();
		return x;
	}
	
	/**
	 * Same last-to-first conversion as getPosts, over MYRECIPEPOSTS; an empty table gives an empty
	 * list.
	 */
	public ArrayList<Post> getMyrecipePosts() {
		Cursor c = ourDatabase.query(DATABASE_POSTLIST_MYRECIPE, null, null, null, null, null,
				null);
		ArrayList<Post> x = new ArrayList<Post>();

		int iPostCommentsNumber = c.getColumnIndex(KEY_POST_COMMENTNUMBER);
		int iPostDescription = c.getColumnIndex(KEY_POST_DESC);
		int iPostDisplayName = c.getColumnIndex(KEY_POST_DISPLAYNAME);
		int iPostImageSrc = c.getColumnIndex(KEY_POST_IMAGESRC);
		int iPostImageThumb = c.getColumnIndex(KEY_POST_IMAGETHUMB);
		int iPostIngr = c.getColumnIndex(KEY_POST_INGR);
		int iPostUserisLike = c.getColumnIndex(KEY_POST_ISUSERLIKE);
		int iPostUserlikeIt = c.getColumnIndex(KEY_POST_ISUSERLIKEIT);
		int iPostlikesNumber = c.getColumnIndex(KEY_POST_LIKESNUMBER);
		int iPostDateHuman = c.getColumnIndex(KEY_POST_PUBLISHDATE);
		int iPostDate = c.getColumnIndex(KEY_POST_PUBLISHDATEGMT);
		int iPostPublishSince = c.getColumnIndex(KEY_POST_PUBLISHSINCE);
		int iPostID = c.getColumnIndex(KEY_POST_ROWID);
		int iPostShareNum = c.getColumnIndex(KEY_POST_SHARENUMBER);
		int iPostTitle = c.getColumnIndex(KEY_POST_TITLE);
		int iPostAuthID = c.getColumnIndex(KEY_POST_USERID);
		int iPostAuthName = c.getColumnIndex(KEY_POST_USERNAME);
		int iPostAuthThumbLink = c.getColumnIndex(KEY_POST_USERTHUMB);
		int iPostlink = c.getColumnIndex(KEY_POST_URL);

		c.moveToLast();
		while (!c.isBeforeFirst()) {
			Post temp = new Post();
			temp.setCommentsNumber(c.getInt(iPostCommentsNumber));
			temp.setDisplayName(c.getString(iPostDisplayName));
			temp.setLikesNumber(c.getString(iPostlikesNumber));
			temp.setPostDate(c.getString(iPostDateHuman));
			temp.setPostDateGmt(c.getString(iPostDate));
			temp.setPostDescription(c.getString(iPostDescription));
			temp.setPostId(c.getInt(iPostID));
			temp.setPostImageSrc(c.getString(iPostImageSrc));
			temp.setPostImageThumb(c.getString(iPostImageThumb));
			temp.setPostIngredients(c.getString(iPostIngr));
			temp.setPostTitle(c.getString(iPostTitle));
			temp.setPublishSince(c.getString(iPostPublishSince));
			temp.setShareNumber(c.getInt(iPostShareNum));
			temp.setUserId(c.getInt(iPostAuthID));
			temp.setUserIsLike(c.getInt(iPostUserisLike));
			temp.setUserIsLikeIt(c.getString(iPostUserlikeIt));
			temp.setUserName(c.getString(iPostAuthName));
			temp.setUserThumbImageLink(c.getString(iPostAuthThumbLink));
			temp.setPostUrl(c.getString(iPostlink));

			x.add(temp);
			c.moveToPrevious();
		}
		c.close();
		return x;
	}

	/**
	 * Same last-to-first conversion as getPosts, over ILIKEPOSTS; an empty table gives an empty
	 * list.
	 */
	public ArrayList<Post> getIlikePosts() {
		Cursor c = ourDatabase.query(DATABASE_POSTLIST_ILIKE, null, null, null, null, null,
				null);
		ArrayList<Post> x = new ArrayList<Post>();

		int iPostCommentsNumber = c.getColumnIndex(KEY_POST_COMMENTNUMBER);
		int iPostDescription = c.getColumnIndex(KEY_POST_DESC);
		int iPostDisplayName = c.getColumnIndex(KEY_POST_DISPLAYNAME);
		int iPostImageSrc = c.getColumnIndex(KEY_POST_IMAGESRC);
		int iPostImageThumb = c.getColumnIndex(KEY_POST_IMAGETHUMB);
		int iPostIngr = c.getColumnIndex(KEY_POST_INGR);
		int iPostUserisLike = c.getColumnIndex(KEY_POST_ISUSERLIKE);
		int iPostUserlikeIt = c.getColumnIndex(KEY_POST_ISUSERLIKEIT);
		int iPostlikesNumber = c.getColumnIndex(KEY_POST_LIKESNUMBER);
		int iPostDateHuman = c.getColumnIndex(KEY_POST_PUBLISHDATE);
		int iPostDate = c.getColumnIndex(KEY_POST_PUBLISHDATEGMT);
		int iPostPublishSince = c.getColumnIndex(KEY_POST_PUBLISHSINCE);
		int iPostID = c.getColumnIndex(KEY_POST_ROWID);
		int iPostShareNum = c.getColumnIndex(KEY_POST_SHARENUMBER);
		int iPostTitle = c.getColumnIndex(KEY_POST_TITLE);
		int iPostAuthID = c.getColumnIndex(KEY_POST_USERID);
		int iPostAuthName = c.getColumnIndex(KEY_POST_USERNAME);
		int iPostAuthThumbLink = c.getColumnIndex(KEY_POST_USERTHUMB);
		int iPostlink = c.getColumnIndex(KEY_POST_URL);

		c.moveToLast();
		while (!c.isBeforeFirst()) {
			Post temp = new Post();
			temp.setCommentsNumber(c.getInt(iPostCommentsNumber));
			temp.setDisplayName(c.getString(iPostDisplayName));
			temp.setLikesNumber(c.getString(iPostlikesNumber));
			temp.setPostDate(c.getString(iPostDateHuman));
			temp.setPostDateGmt(c.getString(iPostDate));
			temp.setPostDescription(c.getString(iPostDescription));
			temp.setPostId(c.getInt(iPostID));
			temp.setPostImageSrc(c.getString(iPostImageSrc));
			temp.setPostImageThumb(c.getString(iPostImageThumb));
			temp.setPostIngredients(c.getString(iPostIngr));
			temp.setPostTitle(c.getString(iPostTitle));
			temp.setPublishSince(c.getString(iPostPublishSince));
			temp.setShareNumber(c.getInt(iPostShareNum));
			temp.setUserId(c.getInt(iPostAuthID));
			temp.setUserIsLike(c.getInt(iPostUserisLike));
			temp.setUserIsLikeIt(c.getString(iPostUserlikeIt));
			temp.setUserName(c.getString(iPostAuthName));
			temp.setUserThumbImageLink(c.getString(iPostAuthThumbLink));
			temp.setPostUrl(c.getString(iPostlink));

			x.add(temp);
			c.moveToPrevious();
		}
		c.close();
		return x;
	}
	
	
	/**
	 * Looks for the id in POSTS first and returns that row when found. Otherwise it tries
	 * ILIKEPOSTS and then MYRECIPEPOSTS, so a copy in POSTS wins over the other two, and
	 * ILIKEPOSTS wins over MYRECIPEPOSTS; null means none of the three tables holds the id.
	 */
	public Post getThePost(int id) {
		Cursor c = ourDatabase.query(DATABASE_POSTLIST_TABLE, null, null, null, null, null,
				null);
		Post x = null;

		int iPostCommentsNumber = c.getColumnIndex(KEY_POST_COMMENTNUMBER);
		int iPostDescription = c.getColumnIndex(KEY_POST_DESC);
		int iPostDisplayName = c.getColumnIndex(KEY_POST_DISPLAYNAME);
		int iPostImageSrc = c.getColumnIndex(KEY_POST_IMAGESRC);
		int iPostImageThumb = c.getColumnIndex(KEY_POST_IMAGETHUMB);
		int iPostIngr = c.getColumnIndex(KEY_POST_INGR);
		int iPostUserisLike = c.getColumnIndex(KEY_POST_ISUSERLIKE);
		int iPostUserlikeIt = c.getColumnIndex(KEY_POST_ISUSERLIKEIT);
		int iPostlikesNumber = c.getColumnIndex(KEY_POST_LIKESNUMBER);
		int iPostDateHuman = c.getColumnIndex(KEY_POST_PUBLISHDATE);
		int iPostDate = c.getColumnIndex(KEY_POST_PUBLISHDATEGMT);
		int iPostPublishSince = c.getColumnIndex(KEY_POST_PUBLISHSINCE);
		int iPostID = c.getColumnIndex(KEY_POST_ROWID);
		int iPostShareNum = c.getColumnIndex(KEY_POST_SHARENUMBER);
		int iPostTitle = c.getColumnIndex(KEY_POST_TITLE);
		int iPostAuthID = c.getColumnIndex(KEY_POST_USERID);
		int iPostAuthName = c.getColumnIndex(KEY_POST_USERNAME);
		int iPostAuthThumbLink = c.getColumnIndex(KEY_POST_USERTHUMB);
		int iPostlink = c.getColumnIndex(KEY_POST_URL);

		for (c.moveToLast(); !c.isBeforeFirst(); c.moveToPrevious()) {

			if (c.getInt(iPostID) == id) {
				x = new Post();
				x.setCommentsNumber(c.getInt(iPostCommentsNumber));
				x.setDisplayName(c.getString(iPostDisplayName));
				x.setLikesNumber(c.getString(iPostlikesNumber));
				x.setPostDate(c.getString(iPostDateHuman));
				x.setPostDateGmt(c.getString(iPostDate));
				x.setPostDescription(c.getString(iPostDescription));
				x.setPostId(c.getInt(iPostID));
				x.setPostImageSrc(c.getString(iPostImageSrc));
				x.setPostImageThumb(c.getString(iPostImageThumb));
				x.setPostIngredients(c.getString(iPostIngr));
				x.setPostTitle(c.getString(iPostTitle));
				x.setPublishSince(c.getString(iPostPublishSince));
				x.setShareNumber(c.getInt(iPostShareNum));
				x.setUserId(c.getInt(iPostAuthID));
				x.setUserIsLike(c.getInt(iPostUserisLike));
				x.setUserIsLikeIt(c.getString(iPostUserlikeIt));
				x.setUserName(c.getString(iPostAuthName));
				x.setUserThumbImageLink(c.getString(iPostAuthThumbLink));
				x.setPostUrl(c.getString(iPostlink));

				// The early return skips the close after the loop, so the cursor has to be closed
				// here as well.
				c.close();
				return x;
			}
		}
		c.close();
		
		// not in POSTS: fall back to the liked and my-recipe tables
		if(this.getThePostIlike(id) != null)
			x = this.getThePostIlike(id);
		else if(this.getThePostMyrecipe(id) != null)
			x = this.getThePostMyrecipe(id);
		else
		x = null;

		return x;
	}
	/**
	 * A null where clause deletes every row of POSTS only; COMMENTS, MYRECIPEPOSTS and ILIKEPOSTS
	 * keep their rows.
	 */
	public void clearAds() {
		ourDatabase.delete(DATABASE_POSTLIST_TABLE, null,null);

	}

	/**
	 * Rewrites only the description and ingredients of the POSTS row whose id equals postId,
	 * leaving the other columns and the other two tables unchanged. update returns the number of
	 * rows changed: 1 when the post is cached, since the id is the primary key, and 0 when it is
	 * not; that count is written to the verbose log.
	 */
	public void updatePost(Post p, int postId) {
		ContentValues cv = new ContentValues();
		 
		cv.put(KEY_POST_DESC, p.getPostDescription());
		cv.put(KEY_POST_INGR, p.getPostIngredients());
		int x = ourDatabase.update(DATABASE_POSTLIST_TABLE, cv, KEY_POST_ROWID + "=" + postId,
				null);

		Log.v("numbe", x + " a");
	}
}
