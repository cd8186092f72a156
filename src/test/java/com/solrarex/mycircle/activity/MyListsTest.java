package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.State;

import com.solrarex.mycircle.robo.App;

/** Me → my lists: what I published, my favourites, my enrolments, all my circles' activities. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
	/**
	 * Times are in seconds since the epoch, as the server takes them; DAY is 86400 s.
	 */
	static final long DAY = 86400, NOW = System.currentTimeMillis() / 1000;

	/** I publish 我的会; a circle-mate publishes 收藏的会 (my favourite) and 报名的会 (I enrolled); 别处的会 is in a circle I'm not in. */
	static void seed() {
		State s = App.server();
		State.User me = s.addUser("13800000001", "secret1", "张三"), other = s.addUser("13800000002", "secret2", "李四");
		State.Circle c = s.addCircle(other, "读书会");
		s.addMember(c, me);
		// Starts are spaced 1, 3 and 5 days out, which fixes the order that allMyCircles expects.
		s.addActivity(c, me, "我的会", NOW + DAY, NOW + 2 * DAY);
		// An ArrayList is used rather than the fixed-size list Arrays.asList returns, so the list
		// can grow or shrink.
		s.favs.put(me.id, new ArrayList<>(Arrays.asList(s.addActivity(c, other, "收藏的会", NOW + 3 * DAY, NOW + 4 * DAY).id)));
		s.addActivity(c, other, "报名的会", NOW + 5 * DAY, NOW + 6 * DAY).enrolled.put(me.id, false);
		s.addActivity(s.addCircle(other, "跑步团"), other, "别处的会", NOW + DAY, NOW + 2 * DAY);
		App.signIn("13800000001", "secret1");
	}

	/** Opens a list from the Me tab's row and returns its title and the activity names it shows. */
	static List<String> open(int row) {
		// The Me screen is built on its own rather than through the tab host.
		OwnActivity own = Robolectric.buildActivity(OwnActivity.class).setup().get();
		own.findViewById(row).performClick();
		MyCollectActivity list = Robolectric.buildActivity(MyCollectActivity.class, App.nextStarted(own)).setup().get();
		// The progress bar being gone marks the end of loading.
		App.waitFor(() -> list.findViewById(R.id.pb_mycollectload).getVisibility() == View.GONE);
		List<String> names = new ArrayList<>();
		names.add(((TextView) list.findViewById(R.id.tv_mycollect_title)).getText().toString());
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.ll_mycollect);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_timeline_activityname);
			// Children without an activity name are skipped.
			if (name != null) names.add(name.getText().toString());
		}
		return names;
	}

	@Test
	public void published() {
		seed();
		assertEquals(Arrays.asList("我发表的", "我的会"), open(R.id.rl_own_mypub));
	}

	@Test
	public void favourites() {
		seed();
		assertEquals(Arrays.asList("我收藏的", "收藏的会"), open(R.id.rl_own_mycoll));
	}

	@Test
	public void enrolled() {
		seed();
		assertEquals(Arrays.asList("我报名的", "报名的会"), open(R.id.rl_own_myenroll));
	}

	/** My circles' activities, the latest start first. */
	@Test
	public void allMyCircles() {
		seed();
		// Starts are +5, +3 and +1 days, so this is the latest start first. 别处的会 is left out.
		assertEquals(Arrays.asList("所有圈子", "报名的会", "收藏的会", "我的会"), open(R.id.rl_own_mycircleact));
	}
}
