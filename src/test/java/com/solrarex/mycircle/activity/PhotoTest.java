/*
 * Robolectric tests of photos on posts and activities: the album grid, the photo detail pager with
 * its faces and comments, full-screen viewing, saving to the gallery, uploading with a caption and
 * the show-photo screen. Each test first calls world() and builds its data with DiscussionTest's
 * static helpers and shared state. The helpers activity, album and photo chain together: each one
 * opens the previous screen, clicks through, builds the next activity from the intent it started
 * and waits for a visible sign of loading. comments and page choose a pager page to read, and big
 * reads the image a full-screen page shows.
 */
package com.solrarex.mycircle.activity;

import static com.solrarex.mycircle.activity.DiscussionTest.comment;
import static com.solrarex.mycircle.activity.DiscussionTest.last;
import static com.solrarex.mycircle.activity.DiscussionTest.popup;
import static com.solrarex.mycircle.activity.DiscussionTest.post;
import static com.solrarex.mycircle.activity.DiscussionTest.row;
import static com.solrarex.mycircle.activity.DiscussionTest.s;
import static com.solrarex.mycircle.activity.DiscussionTest.text;
import static com.solrarex.mycircle.activity.DiscussionTest.u;
import static com.solrarex.mycircle.activity.DiscussionTest.m;
import static com.solrarex.mycircle.activity.DiscussionTest.pickPhoto;
import static com.solrarex.mycircle.activity.DiscussionTest.world;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;

/** Photos of posts and activities, albums, photo comments. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	/** An activity's detail screen, opened as a timeline row opens it, once loaded. */
	static ActivityDetailActivity activity(State.Subject a) {
		// The subject id is passed as a string extra, as a timeline row passes it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("subjectid", "" + a.id);
		ActivityDetailActivity d = Robolectric.buildActivity(ActivityDetailActivity.class, i).setup().get();
		// The progress bar is hidden once the detail has loaded, and only then is the show-all
		// button used.
		App.waitFor(() -> d.findViewById(R.id.pb_act_detail).getVisibility() == View.GONE);
		return d;
	}

	/** The album of an activity, from its detail screen. */
	static ActivityAlbumActivity album(State.Subject a) {
		ActivityDetailActivity d = activity(a);
		d.findViewById(R.id.btn_showall).performClick();
		return Robolectric.buildActivity(ActivityAlbumActivity.class, App.nextStarted(d)).setup().get();
	}

	/** The photo detail screen of the activity's first photo, opened from its album, with its faces and comments loaded. */
	static PhotoDetailActivity photo(State.Subject a) {
		ActivityAlbumActivity album = album(a);
		shadowOf((GridView) album.findViewById(R.id.gv_album)).performItemClick(0);
		PhotoDetailActivity d = Robolectric.buildActivity(PhotoDetailActivity.class, App.nextStarted(album)).setup().get();
		// The page's comment list gets an adapter only once the photo's comments have arrived.
		App.waitFor(() -> ((ListView) page(d).findViewById(R.id.lv_pdetail_comm)).getAdapter() != null);
		return d;
	}

	/** The comment list of the pager's page with that remark, once its comments have loaded. */
	static ListView comments(ViewPager vp, String remark) {
		// A ViewPager keeps neighbouring pages as children in an order that need not follow page
		// order, so pages are matched by their remark text. Until a matching page has its adapter
		// the method returns null, which lets callers poll it with App.waitFor.
		for (int i = 0; i < vp.getChildCount(); i++) {
			ListView lv = vp.getChildAt(i).findViewById(R.id.lv_pdetail_comm);
			if (text(vp.getChildAt(i), R.id.tv_pdetail_remark).equals(remark) && lv.getAdapter() != null) return lv;
		}
		return null;
	}

	/** The page the photo detail pager shows. */
	static View page(PhotoDetailActivity d) {
		ViewPager vp = d.findViewById(R.id.vp_pdetail);
		// Child 0 is the shown page only when the pager holds a single page, as it does for the
		// one photo in photoDetailFaceAndComment.
		return vp.getChildAt(0);
	}

	/** On a screen the first 20 thumbnails fit, the next page comes in without a scroll. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void albumPagesIn() {
		world();
		State.Subject a = post(u, 1, "春游");
		// Twenty-one photo comments give 20 for the first page and one for the second.
		for (int i = 0; i < 21; i++) comment(a, u, 100, "照片" + i);
		ActivityAlbumActivity album = album(a);
		GridView grid = album.findViewById(R.id.gv_album);
		App.waitFor(() -> grid.getAdapter().getCount() == 21);
		assertEquals("正在加载更多...", ShadowToast.getTextOfLatestToast());
		// Position 20 is the 21st photo, which came from the second page. Its index and the album
		// flag travel in the detail intent.
		shadowOf(grid).performItemClick(20);
		Intent detail = App.nextStarted(album);
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(20, detail.getIntExtra("photoIndex", -1));
		assertTrue(detail.getBooleanExtra("isfromAlbum", false));
	}

	@Test
	public void photoDetailFaceAndComment() {
		world();
		State.Subject a = post(u, 1, "春游");
		// The type-100 comment is the photo. The type-19 and type-17 comments that point at it
		// through pid are its face and its text comment, counted below as one face and one comment
		// row.
		State.Comment pic = comment(a, m, 100, "合影");
		comment(a, m, 19, "").pid = pic.id;
		comment(a, m, 17, "拍得好").pid = pic.id;
		PhotoDetailActivity d = photo(a);
		// The title gives the position over the count, here one photo of one.
		assertEquals("1/1", text(d, R.id.tv_pdetail_title));
		View p = page(d);
		assertEquals("李四", text(p, R.id.tv_pdetail_name));
		assertEquals("合影", text(p, R.id.tv_pdetail_remark));
		assertEquals(1, ((GridView) p.findViewById(R.id.gd_pdetail_face)).getAdapter().getCount());
		assertEquals("拍得好", text(row(p.findViewById(R.id.lv_pdetail_comm), 0), R.id.tv_discuss_item_comment_text));

		// The face popup appears asynchronously, so the test waits for its button before clicking
		// it.
		p.findViewById(R.id.btn_pdetail_face).performClick();
		App.waitFor(() -> popup(d, R.id.ib_pop_face_aixin) != null);
		popup(d, R.id.ib_pop_face_aixin).performClick();
		App.waitFor(() -> "表情发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The face is stored as a type-19 comment on the photo, with fid 2 for this face button.
		State.Comment f = last();
		assertEquals(19, f.type);
		assertEquals(2, f.fid);
		assertEquals(pic.id, f.pid);

		page(d).findViewById(R.id.btn_pdetail_comm).performClick();
		// A comment written on SendCommActivity is stored as type 17, with the photo's id as its
		// pid.
		SendCommActivity send = Robolectric.buildActivity(SendCommActivity.class, App.nextStarted(d)).setup().get();
		text(send, R.id.et_comm_content, "同去");
		send.findViewById(R.id.btn_sendcomm_finish).performClick();
		App.waitFor(send::isFinishing);
		assertEquals(17, last().type);
		assertEquals(pic.id, last().pid);
		assertEquals("同去", last().content);
	}

	@Test
	public void allCommentsOfPhotoCopyAndDelete() {
		world();
		State.Subject a = post(u, 1, "春游");
		State.Comment next = comment(a, m, 100, "风景"); // the next page, built after the first
		// Eleven comments on one photo and twelve on the other let the two comment lists be told
		// apart.
		for (int i = 0; i < 11; i++) comment(a, m, 17, "风景" + i).pid = next.id;
		State.Comment pic = comment(a, m, 100, "合影");
		for (int i = 0; i < 12; i++) comment(a, m, 17, "评论" + i).pid = pic.id;
		ActivityAlbumActivity album = album(a);
		shadowOf((GridView) album.findViewById(R.id.gv_album)).performItemClick(0);
		PhotoDetailActivity d = Robolectric.buildActivity(PhotoDetailActivity.class, App.nextStarted(album)).setup().get();
		ViewPager vp = d.findViewById(R.id.vp_pdetail);
		// Going to page 1 and back checks that page 0 still shows its own photo's comments
		// afterwards.
		vp.setCurrentItem(1); // to the next photo and back
		App.waitFor(() -> comments(vp, "风景") != null);
		vp.setCurrentItem(0);
		App.waitFor(() -> comments(vp, "合影") != null);
		ListView lv = comments(vp, "合影");
		assertEquals(11, lv.getAdapter().getCount()); // 10 comments and the "more" footer
		// Row 10 is the footer, and clicking it opens all comments of that page's photo.
		row(lv, 10).performClick();
		Intent i = App.nextStarted(d);
		assertEquals("" + pic.id, i.getStringExtra("pid")); // its own photo's comments
		PhotoCommActivity all = Robolectric.buildActivity(PhotoCommActivity.class, i).setup().get();
		assertEquals("图片评论", text(all, R.id.tv_msg_title));
		ListView comms = all.findViewById(R.id.lv_photo_comm);
		App.waitFor(() -> comms.getAdapter() != null);
		assertEquals(2, comms.getAdapter().getCount());

		// A comment's click menu copies the text with item 1 and deletes it with item 2 after a
		// confirmation.
		shadowOf(comms).performItemClick(0);
		ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("删除", choose.getItems()[2].toString());
		choose.clickOnItem(1); // 复制
		ClipboardManager clip = (ClipboardManager) all.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("评论1", clip.getPrimaryClip().getItemAt(0).getText().toString());
		shadowOf(comms).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 删除
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除此评论？", shadowOf(confirm).getMessage().toString());
		// Confirming removes the comment from the backend and from the list, which drops to one
		// row.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> "评论删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(s.comments.values().stream().noneMatch(x -> x.content.equals("评论1")));
		App.waitFor(() -> comms.getAdapter().getCount() == 1);

		// a member who does not manage the circle is not offered 删除
		PhotoCommActivity other = Robolectric.buildActivity(PhotoCommActivity.class, i.putExtra("isManager", false)).setup().get();
		// The same intent, now with isManager false, opens a second comment screen on the same
		// photo.
		ListView l2 = other.findViewById(R.id.lv_photo_comm);
		App.waitFor(() -> l2.getAdapter() != null);
		shadowOf(l2).performItemClick(0);
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void fullScreenAndOriginalSaved() throws Exception {
		world();
		State.Subject d = post(u, 0, "读完了");
		comment(d, u, 100, "");
		// The discussion gets three photos, and only the second one's upload is replaced below.
		State.Comment second = comment(d, u, 100, "");
		comment(d, u, 100, "");
		ByteArrayOutputStream wide = new ByteArrayOutputStream(); // told from its neighbours by its width
		// A 12×6 PNG gives the second photo a width that no other page's image has, so its page
		// can be found once loaded.
		Bitmap.createBitmap(12, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, wide);
		s.uploads.get(second.pic).data = wide.toByteArray();
		DiscussDetailActivity detail = DiscussionTest.detail(d);
		detail.findViewById(R.id.iv_discuss_photo2).performClick();
		FutuActivity futu = Robolectric.buildActivity(FutuActivity.class, App.nextStarted(detail)).setup().get();
		ViewPager vp = futu.findViewById(R.id.vp_futu);
		// Tapping the second thumbnail opens the pager at item 1, with the page dots shown.
		assertEquals(1, vp.getCurrentItem());
		assertEquals(View.VISIBLE, futu.findViewById(R.id.ll_futu_dot).getVisibility());
		// All three pages must exist and show their images before the width search below can see
		// every page.
		App.waitFor(() -> vp.getChildCount() == 3 && IntStream.range(0, 3).allMatch(i -> big(vp.getChildAt(i)) != null));
		View page = IntStream.range(0, 3).mapToObj(vp::getChildAt).filter(p -> big(p).getWidth() == 12).findFirst().get();
		// A long press asks to save that page's image, and confirming writes a file under
		// DCIM/MyCircle.
		page.findViewById(R.id.ll_futu).performLongClick();
		AlertDialog save = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存图片", shadowOf(save).getMessage().toString());
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> "图片已保存到图库".equals(ShadowToast.getTextOfLatestToast()));
		File[] kept = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyCircle").listFiles();
		// The first listed file has width 12, so the long-pressed page's image was the one saved.
		assertEquals(12, BitmapFactory.decodeFile(kept[0].getPath()).getWidth()); // the pressed page's photo

		// Opening the original finishes the full-screen screen.
		futu.findViewById(R.id.btn_futu_ori).performClick();
		PhotoOriActivity ori = Robolectric.buildActivity(PhotoOriActivity.class, App.nextStarted(futu)).setup().get();
		assertTrue(futu.isFinishing());
		App.waitFor(() -> ((ImageView) ori.findViewById(R.id.iv_ori)).getDrawable() != null);
		ori.findViewById(R.id.btn_ori_save).performClick();
		// Both saves show the same toast text, so a count of 2 tells the second toast from the
		// first.
		App.waitFor(() -> "图片已保存到图库".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
		// The file name is the upload key without its first four characters, and its bytes equal
		// the uploaded data byte for byte.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyCircle/" + second.pic.substring(4));
		assertTrue(Arrays.equals(s.uploads.get(second.pic).data, Files.readAllBytes(saved.toPath())));
	}

	/** The big image a full-screen page shows, null before it has loaded. */
	static Bitmap big(View page) {
		Drawable d = ((ImageView) page.findViewById(R.id.iv_futu)).getDrawable();
		// A loaded page's drawable is read as a BitmapDrawable, so its bitmap's width can be
		// compared.
		return d == null ? null : ((BitmapDrawable) d).getBitmap();
	}

	@Test
	public void addPhotoWithCaptionToAlbum() throws Exception {
		world();
		ActivityDetailActivity detail = activity(post(u, 1, "春游"));
		detail.findViewById(R.id.btn_camera).performClick();
		// pickPhoto answers the camera button's photo request before the upload screen is built
		// from the intent it started.
		pickPhoto(detail);
		UploadImageActivity up = Robolectric.buildActivity(UploadImageActivity.class, App.nextStarted(detail)).setup().get();
		String caption = text(up, R.id.et_upimg_content, "湖边的合影，二十多个字的说明也能照样发出去吗");
		// The caption has 22 characters, so the counter shows 20 − 22 = −2, yet the full text is
		// still uploaded.
		assertEquals("-2", text(up, R.id.tv_upimg_input_count)); // the 20-character counter is not enforced
		up.findViewById(R.id.btn_upimg_finish).performClick();
		App.waitFor(up::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The upload screen ends with result code 5 and stores a type-100 comment that holds the
		// caption and non-empty image data.
		assertEquals(5, shadowOf(up).getResultCode());
		State.Comment pic = last();
		assertEquals(100, pic.type);
		assertEquals(caption, pic.content);
		assertTrue(s.uploads.get(pic.pic).data.length > 0);
	}

	@Test
	public void showPhotoOpensWhenStarted() {
		world();
		State.Subject a = post(u, 1, "春游");
		comment(a, u, 100, "合影");
		album(a); // leaves the album's photos in ApplicationCfg
		// The first photo's big-image URL is read from that list and passed in the way a caller of
		// ShowPhotoActivity passes it.
		String url = ((ApplicationCfg) RuntimeEnvironment.getApplication()).getPhoto_list().get(0).getF_pic_url_big();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class).putExtra("sid", "" + a.id)
				.putExtra("url", url).putExtra("isfromsubject", true).putExtra("photoIndex", 0);
		ShowPhotoActivity show = Robolectric.buildActivity(ShowPhotoActivity.class, i).setup().get();
		assertEquals("合影", text(show, R.id.tv_photo_remark));
		// The big image view becomes visible once its image has loaded, and the thumbnails button
		// then opens the album.
		App.waitFor(() -> show.findViewById(R.id.iv_tl_bigphoto).getVisibility() == View.VISIBLE);
		show.findViewById(R.id.btn_showthumb).performClick();
		assertEquals(ActivityAlbumActivity.class.getName(), App.nextStarted(show).getComponent().getClassName());
	}
}
