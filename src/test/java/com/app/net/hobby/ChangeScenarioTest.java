/*
 * Opens `MainUI` and reads the home grid's scenario names from its adapter items. Tapping the
 * last, "更多", cell starts `ChangeScenarioUI` for a result, and the chooser is built from a
 * parcelled copy of that intent. Taps move cells between the chosen and waiting grids, back
 * finishes with a result, and the result is handed back to `MainUI`. A second `MainUI` shows the
 * saved choice too, so the choice must persist in stored data.
 */
package com.app.net.hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.FindMusicScenarioInfo;
import com.app.net.ui.ChangeScenarioUI;
import com.app.net.ui.MainUI;
import com.app.net.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The scenario chooser (ChangeScenarioUI), opened from the "更多" cell of the home grid. */
@RunWith(RobolectricTestRunner.class)
public class ChangeScenarioTest {

	private static GridView home(MainUI main) {
		GridView grid = (GridView) main.findViewById(R.id.gv_main_home);
		// The grid's adapter is set only once the home data has loaded, so the test waits for it.
		TestUtil.waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	/** The scenarios of the home grid, without its trailing "更多" cell. */
	private static List<String> homeNames(GridView grid) {
		ListAdapter ad = grid.getAdapter();
		List<String> out = new ArrayList<String>();
		// Stops one short of `getCount()` to drop the "更多" cell, and casts every other item to
		// `FindMusicScenarioInfo`.
		for (int i = 0; i < ad.getCount() - 1; i++) out.add(((FindMusicScenarioInfo) ad.getItem(i)).getScenarioname());
		return out;
	}

	private static List<String> cells(GridView grid) {
		// Idling lets the grid lay out its children. Only cells on screen are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			out.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_change_scenario_item)).getText().toString());
		}
		return out;
	}

	/** Taps "更多" on the home grid and opens the chooser with the intent it starts. */
	private static ChangeScenarioUI openChooser(MainUI main, GridView home) {
		// Position `count - 1` is the "更多" cell. The view is null and the id is 0.
		home.performItemClick(null, home.getAdapter().getCount() - 1, 0);
		Intent req = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ChangeScenarioUI.class, shadowOf(req).getIntentClass());
		// The system hands the chooser a parcelled copy of the lists, not the home screen's own.
		Parcel parcel = Parcel.obtain();
		req.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without the class loader, the parcelled scenario lists could not be read back as
		// `FindMusicScenarioInfo`.
		copy.setExtrasClassLoader(FindMusicScenarioInfo.class.getClassLoader());
		return Robolectric.buildActivity(ChangeScenarioUI.class, copy).setup().get();
	}

	@Test
	public void tapsMoveItemsAndBackSavesThemAndTheHomeGridShowsTheChoice() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		GridView home = home(main);
		assertEquals(Arrays.asList("开心", "安静", "伤感", "浪漫", "励志", "午后", "夜晚", "旅行"), homeNames(home));
		ChangeScenarioUI c = openChooser(main, home);
		GridView shown = (GridView) c.findViewById(R.id.gv_had_add_scenario);
		GridView more = (GridView) c.findViewById(R.id.gv_wait_add_scenario);
		assertEquals(homeNames(home), cells(shown));
		assertEquals(Arrays.asList("清晨", "工作", "运动", "咖啡馆", "睡前"), cells(more));

		// Tapping shown cell 0 moves "开心" to the end of the waiting grid. Tapping waiting cell 2,
		// "运动", appends it to the shown grid, which gives the two lists asserted below.
		shown.performItemClick(shown.getChildAt(0), 0, 0);
		more.performItemClick(more.getChildAt(2), 2, 2);
		List<String> chosen = Arrays.asList("安静", "伤感", "浪漫", "励志", "午后", "夜晚", "旅行", "运动");
		assertEquals(chosen, cells(shown));
		assertEquals(Arrays.asList("清晨", "工作", "咖啡馆", "睡前", "开心"), cells(more));

		c.findViewById(R.id.ib_back).performClick();
		assertTrue(c.isFinishing());
		ShadowActivity sc = shadowOf(c);
		assertEquals(100, sc.getResultCode());
		// The choice is saved as one comma-joined string under "scenarioname".
		assertEquals("安静,伤感,浪漫,励志,午后,夜晚,旅行,运动", CommonUtils.getStringData(RuntimeEnvironment.getApplication(), "scenarioname", null));
		// Handing the result to `MainUI` is what makes its grid show the new choice.
		shadowOf(main).receiveResult(c.getIntent(), sc.getResultCode(), sc.getResultIntent());
		assertEquals(chosen, homeNames(home));

		// A fresh `MainUI` reads the saved string, so the choice survives without the result.
		MainUI again = Robolectric.buildActivity(MainUI.class).setup().get();
		assertEquals(chosen, homeNames(home(again)));
	}
}
