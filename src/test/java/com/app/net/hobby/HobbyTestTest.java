/*
 * Tests `HobbyTestUI`, where each question page asks the user to drag one of three images onto an
 * answer slot. Runs in Robolectric's native graphics mode so views get real sizes and positions.
 * Pages are found by question text, and drags are synthetic touch events sent to the image,
 * followed by idling the main looper so animations finish. A drop on the slot records a letter in
 * the activity's `builder` and moves the pager on. After three answers the result page shows
 * strings from a resource array, stores the title, and the left menu then leads to the
 * recommendation screen.
 */
package com.app.net.hobby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.HobbyTestUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.PersonalizedRecommendationUI;
import com.app.net.utils.CommonUtils;
import com.app.net.view.NowMusicViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The taste test (HobbyTestUI): three drag-and-drop questions, then the result page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HobbyTestTest {
	/**
	 * Question titles locate pages by text rather than by the pager's child order.
	 */
	private static final String Q0 = "下面三样东西，你最喜欢哪一个";
	private static final String Q1 = "请自行对号入座";
	private static final String Q2 = "当你寂寞的时候你会想听谁的歌";

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The page of the pager that asks this question. */
	private static View page(NowMusicViewPager vp, String question) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			TextView q = (TextView) vp.getChildAt(i).findViewById(R.id.tv_hobby_title);
			// Pages without a title view are skipped. When no page shows the question, the test
			// fails with `AssertionError`.
			if (q != null && question.equals(q.getText().toString())) return vp.getChildAt(i);
		}
		throw new AssertionError("no page shows " + question);
	}

	/** Drags the image by its touch listener from its centre by (dx, dy), then lets the rotation end. */
	private static void drag(View img, float dx, float dy) {
		// Coordinates are in the image's own space, so the gesture starts at its centre.
		float x = img.getWidth() / 2f, y = img.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The pause between down and move gives the image's listener time to react to the press.
		idle(50);
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// 1200 ms lets the rotation run to its end before anything is checked.
		idle(1200);
	}

	/** Drags the image with this id onto the page's answer slot; it stays centred in the slot. */
	private static void dropOnSlot(View page, int imageId) {
		View img = page.findViewById(imageId), slot = page.findViewById(R.id.iv_hobby_answer);
		// `dx` and `dy` are slot centre minus image centre. For example, slot left 100 and width
		// 80 give centre 140, and image left 20 and width 40 give centre 40, so `dx` = 100.
		drag(img, slot.getLeft() + slot.getWidth() / 2f - img.getLeft() - img.getWidth() / 2f,
				slot.getTop() + slot.getHeight() / 2f - img.getTop() - img.getHeight() / 2f);
		// The dropped image is centred in the slot with integer division. With the numbers above,
		// left = 100 + (80 - 40) / 2 = 120.
		assertEquals(slot.getLeft() + (slot.getWidth() - img.getWidth()) / 2, img.getLeft());
		assertEquals(slot.getTop() + (slot.getHeight() - img.getHeight()) / 2, img.getTop());
	}

	/** Starts dragging the image with this id, then the system cancels the gesture: the page is as before. */
	private static void cancelDrag(View page, int imageId) {
		View img = page.findViewById(imageId);
		int views = ((ViewGroup) page).getChildCount();
		long t = SystemClock.uptimeMillis();
		// A 50 px move followed by `ACTION_CANCEL`, as when the system takes the gesture away.
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(50);
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 60, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_CANCEL, 10, 60, 0));
		idle(50);
		// The image is visible again and no extra view is left on the page.
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(views, ((ViewGroup) page).getChildCount());
	}

	private static Class<?> next(MainUI main) {
		Intent i = shadowOf(main).getNextStartedActivity();
		// Null when no activity was started.
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	@Test
	public void threeDropsShowAndStoreTheResultAndTheMenuThenOpensTheRecommendation() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.lv_left_menu);
		// Menu position 4 starts the taste test while no result is stored.
		menu.performItemClick(null, 4, 4);
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(HobbyTestUI.class, shadowOf(start).getIntentClass());

		HobbyTestUI a = Robolectric.buildActivity(HobbyTestUI.class, start).setup().get();
		// Lets the pager lay out its pages before their positions are read.
		idle(100);
		NowMusicViewPager vp = (NowMusicViewPager) a.findViewById(R.id.nsvp_hobby_test);
		// a cancelled drag leaves every image free to be dragged
		cancelDrag(page(vp, Q0), R.id.iv_hobby_test_0);
		dropOnSlot(page(vp, Q0), R.id.iv_hobby_test_1); // B
		// Each drop on the slot moves the pager one page on, reaching page 3 (the result) after
		// three answers.
		assertEquals(1, vp.getCurrentItem());
		cancelDrag(page(vp, Q1), R.id.iv_hobby_test_0);
		dropOnSlot(page(vp, Q1), R.id.iv_hobby_test_2); // C
		assertEquals(2, vp.getCurrentItem());
		cancelDrag(page(vp, Q2), R.id.iv_hobby_test_1);
		dropOnSlot(page(vp, Q2), R.id.iv_hobby_test_0); // A
		assertEquals(3, vp.getCurrentItem());

		// The answers were B, C and A, in that order. The title is element 0 and the text is
		// element 1 of this array.
		String[] result = a.getResources().getStringArray(R.array.ACA_BCA_CCA_ACC_BCC_CCC);
		assertEquals("欧美灵魂派", result[0]);
		assertEquals(result[0], ((TextView) a.findViewById(R.id.tv_hobby_test_answer_title)).getText().toString());
		assertEquals(result[1], ((TextView) a.findViewById(R.id.tv_hobby_test_answer_content)).getText().toString());
		// The result title is also stored, under the flavor key.
		assertEquals(result[0], CommonUtils.getStringData(RuntimeEnvironment.getApplication(), "http://www.chaofuns.com/api/flavor", null));

		// With a stored result, the same menu position now opens `PersonalizedRecommendationUI`.
		menu.performItemClick(null, 4, 4);
		assertEquals(PersonalizedRecommendationUI.class, next(main));
	}

	@Test
	public void aDropBesideTheSlotRecordsNothingAndTheImagesCanBeDraggedAgain() {
		HobbyTestUI a = Robolectric.buildActivity(HobbyTestUI.class).setup().get();
		idle(100);
		NowMusicViewPager vp = (NowMusicViewPager) a.findViewById(R.id.nsvp_hobby_test);
		View p0 = page(vp, Q0);
		View img = p0.findViewById(R.id.iv_hobby_test_2);
		int views = ((ViewGroup) p0).getChildCount();
		drag(img, 0, img.getHeight() / 2f); // a short way down, far above the slot
		assertEquals(0, vp.getCurrentItem());
		// An empty `builder` means no answer was recorded.
		assertEquals("", a.builder.toString());
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(views, ((ViewGroup) p0).getChildCount()); // the dragged copy is gone again

		dropOnSlot(p0, R.id.iv_hobby_test_0);
		assertEquals(1, vp.getCurrentItem());
		// Dropping image 0 records "A" and advances the pager, so the earlier miss left nothing
		// behind.
		assertEquals("A", a.builder.toString());
	}
}
