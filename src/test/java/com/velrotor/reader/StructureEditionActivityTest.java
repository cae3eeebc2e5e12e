/*
 * Checks how StructureEditionActivity is started and what each kind of start shows. launch goes
 * through the manifest's launcher entry; the tests then cover the first-start screen, the
 * subfolder screen without an action bar, the options menu's kiosk and home items, and the intents
 * that the static start methods build. FIRST_START_FLAGS is the pair that reuses an existing
 * screen, and the tests mask with it so that other flags don't matter.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.model.content.Edition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StructureEditionActivityTest {
	private static final int FIRST_START_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

	/** The intent that the manifest's launcher activity sends on, as Android's launcher starts it. */
	static Intent launch() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first matching launcher activity is taken; get(0) throws if the manifest declares
		// none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(launcherClass, main).setup().get();
		assertTrue(activity.isFinishing());
		// The launcher activity must finish after handing off, and the intent it started is what
		// the tests run next.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherStartOpensTheRootScreenAsFirstStart() throws Exception {
		Intent next = launch();
		assertEquals(StructureEditionActivity.class.getName(), next.getComponent().getClassName());
		// The "starting" extra is what marks this intent as a first start.
		assertTrue(next.getBooleanExtra("com.velrotor.reader.starting", false));

		StructureEditionActivity activity = Robolectric.buildActivity(StructureEditionActivity.class, next).setup().get();
		// The first-start screen is expected to keep its action bar titled "Edition" without an up
		// arrow, and its compat strip's first child is expected to be visible right after setup.
		assertTrue(activity.isFirst());
		assertNotNull(Screens.fragment(activity, R.id.structure_fragment));
		ActionBar actionBar = activity.getActionBar();
		assertTrue(actionBar.isShowing());
		assertEquals("Edition", actionBar.getTitle());
		assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		View progress = ((ViewGroup) activity.findViewById(R.id.actionbar_compat)).getChildAt(0);
		assertEquals(View.VISIBLE, progress.getVisibility());
	}

	@Test
	public void subfolderStartHidesTheActionBar() {
		// This key differs from the "starting" key; false selects the subfolder layout, which has
		// no compat strip and hides the action bar.
		Intent intent = new Intent().putExtra("com.velrotor.structure_first_start", false);
		StructureEditionActivity activity = Robolectric.buildActivity(StructureEditionActivity.class, intent).setup().get();
		assertNull(activity.findViewById(R.id.actionbar_compat));
		assertNotNull(activity.findViewById(R.id.structure_fragment_subfolder));
		assertFalse(activity.getActionBar().isShowing());
	}

	@Test
	public void optionsMenuOpensKioskAndHome() {
		StructureEditionActivity activity = Robolectric.buildActivity(StructureEditionActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// The edition item is disabled on this screen, while clicking the kiosk item must report
		// it as handled.
		assertFalse(menu.findItem(R.id.menu_edition).isEnabled());
		assertEquals("Kiosk", menu.findItem(R.id.menu_kiosk).getTitle());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_kiosk));
		Intent kiosk = shadowOf(activity).getNextStartedActivity();
		assertEquals(KioskActivity.class.getName(), kiosk.getComponent().getClassName());
		// The kiosk from the menu is a plain start, with neither first-start flag.
		assertEquals(0, kiosk.getFlags() & FIRST_START_FLAGS);
		assertNotNull(Robolectric.buildActivity(KioskActivity.class, kiosk).setup().get().findViewById(R.id.text));

		// Home is a first start: both flags and the starting extra, so an existing root screen is
		// reused.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(StructureEditionActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(FIRST_START_FLAGS, home.getFlags() & FIRST_START_FLAGS);
		assertTrue(home.getBooleanExtra("com.velrotor.reader.starting", false));
	}

	@Test
	public void staticStartsSendTheirIntents() {
		Activity current = Robolectric.buildActivity(Activity.class).setup().get();

		// With firstStart false, the caller's extras survive and neither the flags nor the
		// starting extra are added.
		StructureEditionActivity.start(current, new Intent().putExtra("kept", "yes"), false);
		Intent plain = shadowOf(current).getNextStartedActivity();
		assertEquals(StructureEditionActivity.class.getName(), plain.getComponent().getClassName());
		assertEquals("yes", plain.getStringExtra("kept"));
		assertEquals(0, plain.getFlags() & FIRST_START_FLAGS);
		assertFalse(plain.getBooleanExtra("com.velrotor.reader.starting", true));

		// The cast selects the two-argument overload; a null intent there becomes a first start.
		StructureEditionActivity.start(current, (Intent) null);
		Intent first = shadowOf(current).getNextStartedActivity();
		assertEquals(StructureEditionActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(FIRST_START_FLAGS, first.getFlags() & FIRST_START_FLAGS);
		assertTrue(first.getBooleanExtra("com.velrotor.reader.starting", false));

		// Starting with a folder puts it in the edition extra and marks the start as not first
		// through structure_first_start.
		Edition folder = new Edition("20", "Sport", "abc", "200", "8", null);
		StructureEditionActivity.start(current, folder);
		Intent sub = shadowOf(current).getNextStartedActivity();
		assertEquals(folder, sub.getSerializableExtra("com.velrotor.reader.model.content.edition"));
		assertFalse(sub.getBooleanExtra("com.velrotor.structure_first_start", true));
		assertFalse(sub.getBooleanExtra("com.velrotor.reader.starting", true));
		assertEquals(0, sub.getFlags() & FIRST_START_FLAGS);
	}
}
