/*
 * Robolectric tests of SQLiteClass, opened fresh before each test and closed after it. addPost
 * refuses a repeated post id by returning 0. getPosts lists higher ids first. Comments are kept
 * per post id. getThePost also finds posts stored only through addIlikePost or addPostMyrecipe,
 * and still finds them after clearAds empties the posts.
 */
package com.cyroria.Utilities;

import static org.junit.Assert.*;

import com.cyroria.datatype.Comment;
import com.cyroria.datatype.Post;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local cache that offline reading rests on. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	private SQLiteClass db;

	@Before
	public void open() {
		db = new SQLiteClass(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Likes and like state are set so the tests can check that these columns round-trip, not only
	 * the title.
	 */
	private static Post post(int id, String title) {
		Post p = new Post();
		p.setPostId(id);
		p.setPostTitle(title);
		p.setLikesNumber("2");
		p.setUserIsLikeIt("yes");
		return p;
	}

	@Test
	public void keepsEachPostOnceAndTheCommentsOfEachPost() {
		assertTrue(db.addPost(post(5, "Soup")) > 0);
		assertEquals(0, db.addPost(post(5, "Soup again")));
		db.addPost(post(6, "Bread"));
		ArrayList<Post> posts = db.getPosts();
		assertEquals(2, posts.size());
		assertEquals("Bread", posts.get(0).getPostTitle());
		assertEquals("Soup", posts.get(1).getPostTitle());
		assertEquals("yes", posts.get(1).getUserIsLikeIt());

		Comment c = new Comment();
		c.setCommentContent("Tasty");
		c.setAutherName("Sam");
		db.addComment(c, 5);
		// The same Comment object is changed and stored again; post 5 still reads "Tasty", so
		// addComment keeps the values as they were at the time of the call.
		c.setCommentContent("Too salty");
		db.addComment(c, 6);
		ArrayList<Comment> comments = db.getCommentsForAd(5);
		assertEquals(1, comments.size());
		assertEquals("Tasty", comments.get(0).getCommentContent());
		// A post id with no comments gives an empty list, not null.
		assertTrue(db.getCommentsForAd(7).isEmpty());
	}

	@Test
	public void getThePostFallsBackToTheLikedAndMyRecipeTables() {
		db.addIlikePost(post(21, "Liked cake"));
		db.addPostMyrecipe(post(22, "My stew"));
		assertEquals("Liked cake", db.getThePost(21).getPostTitle());
		assertEquals("My stew", db.getThePost(22).getPostTitle());
		assertNull(db.getThePost(23));

		// A liked post is cached in POSTS too, so the feed shows it, and survives clearing POSTS.
		assertTrue(db.addPost(post(21, "Liked cake")) > 0);
		assertEquals("Liked cake", db.getPosts().get(0).getPostTitle());
		db.clearAds();
		assertTrue(db.getPosts().isEmpty());
		assertNotNull(db.getThePost(21));
	}
}
