package com.solrarex.mycircle.activity;

import static com.solrarex.mycircle.activity.DiscussionTest.comment;
import static com.solrarex.mycircle.activity.DiscussionTest.popup;
import static com.solrarex.mycircle.activity.DiscussionTest.post;
import static com.solrarex.mycircle.activity.DiscussionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;

/** J54–J59: photos of posts and activities, albums, photo comments. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	/** An activity's detail screen, opened as a timeline row opens it, once loaded. */
	static ActivityDetailActivity activity(State.Subject a) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("subjectid", "" + a.id);
		ActivityDetailActivity d = Robolectric.buildActivity(ActivityDetailActivity.class, i).setup().get();
		App.waitFor(() -> text(d, R.id.tv_avtivity_gallary_count).startsWith("("));
		return d;
	}

	/** The album of an activity, from its detail screen. */
	static ActivityAlbumActivity album(State.Subject a) {
		ActivityDetailActivity d = activity(a);
		d.findViewById(R.id.btn_showall).performClick();
		return Robolectric.buildActivity(ActivityAlbumActivity.class, App.nextStarted(d)).setup().get();
	}

	@Test
	public void albumPagesIn() {
		State s = App.server();
		State.User u = s.addUser("13800000001", "secret1", "张三");
		State.Subject a = post(s, u, s.addCircle(u, "读书会"), 1, "春游");
		for (int i = 0; i < 21; i++) comment(s, a, u, 100, "照片" + i);
		App.signIn("13800000001", "secret1");
		ActivityAlbumActivity album = album(a);
		GridView grid = album.findViewById(R.id.gv_album);
		assertEquals(20, grid.getAdapter().getCount());
		ScrollView sv = album.findViewById(R.id.sv_album);
		sv.scrollTo(0, 100000);
		App.waitFor(() -> grid.getAdapter().getCount() == 21);
		assertEquals("正在加载更多...", ShadowToast.getTextOfLatestToast());
		shadowOf(grid).performItemClick(20);
		Intent detail = App.nextStarted(album);
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(20, detail.getIntExtra("photoIndex", -1));
		assertTrue(detail.getBooleanExtra("isfromAlbum", false));
	}
}
