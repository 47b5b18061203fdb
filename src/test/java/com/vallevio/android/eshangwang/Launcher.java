package com.vallevio.android.eshangwang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.List;

import standin.Device;
import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the stand-in servers, boots the app in Robolectric from the manifest's
 * LAUNCHER activity, runs its main looper like a device would, starts each activity the app asks for,
 * and prints what is on the screen (with a screenshot in target/screen-N.png).
 * <p>
 * -Dlaunch.hotspots=A,B:WPA sets the hotspots the device sees (":WPA" marks a locked one);
 * -Dlaunch.wifi=false starts with Wi-Fi off;
 * -Dlaunch.seconds=N runs the app for N seconds of device time at the start and after each click (default 8);
 * -Dlaunch.clicks=id1,id2,... clicks the views with those id names (in the
 * showing dialog, if any: button1 is a dialog's positive button; itemN picks a dialog's list item N, or with no dialog
 * taps row N of the screen's list), one after another, printing each screen. A name that is not a shown view chooses
 * the options-menu item with that id ("home" is the action bar's Up).
 * Activities go through their lifecycle as on a phone: the one below a started activity is paused and stopped, a
 * finished one is destroyed and the one below it restarted and resumed; FLAG_ACTIVITY_CLEAR_TOP returns to the one in the stack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private int shots = 0;
	private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private ActivityController<? extends Activity> top;
	private Toast lastToast;

	@Test
	public void launch() throws Exception {
		StandIns.startAll();
		Application app = RuntimeEnvironment.getApplication();
		Device device = Device.install();
		if (!Boolean.parseBoolean(System.getProperty("launch.wifi", "true")))
			((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		device.scan(System.getProperty("launch.hotspots", "CMCC,ChinaNet,CMCC-WEB,Home:WPA").split(","));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		String launcher = found.get(0).activityInfo.name;
		System.out.println("== launching " + launcher);
		top = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
				main.setClassName(app, launcher)).setup();
		long seconds = Long.getLong("launch.seconds", 8);
		run(seconds);
		String clicks = System.getProperty("launch.clicks", "");
		for (String name : clicks.split(",")) {
			name = name.trim();
			if (name.isEmpty())
				continue;
			click(app, name);
			run(seconds);
		}
	}

	/** Clicks the named view of the showing dialog or screen, a list row (itemN), or else the options-menu item. */
	private void click(Application app, String name) {
		Activity activity = top.get();
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0)
			id = app.getResources().getIdentifier(name, "id", "android");
		Dialog dialog = dialogOf(activity);
		View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		if (name.matches("item\\d+")) {
			ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : findList(root);
			if (list != null) {
				int position = Integer.parseInt(name.substring(4));
				View row = list.getChildAt(position - list.getFirstVisiblePosition());
				System.out.println("== click " + name + " \"" + (row == null || dialog != null ? list.getItemAtPosition(position) : texts(row)) + "\"");
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		View view = id == 0 ? null : root.findViewById(id);
		if (view != null && view.isShown()) {
			System.out.println("== click " + name);
			view.performClick();
			return;
		}
		int menuId = app.getResources().getIdentifier(name, "id", "android");
		if (menuId == 0)
			menuId = id;
		if (dialog == null && menuId != 0) {
			boolean handled = shadowOf(activity).clickMenuItem(menuId);
			System.out.println("== menu " + name + (handled ? "" : " (not handled)"));
			return;
		}
		System.out.println("== click " + name + " (not on screen)");
	}

	/** Runs the device for the given seconds, starting and finishing activities as the system does; prints the screen at the end. */
	private void run(long seconds) throws Exception {
		for (int i = 0; i < seconds * 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
			Activity activity = top.get();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() == null) {
				System.out.println("== start " + next.getAction() + " (a system screen, not run here)");
			} else if (next != null) {
				print(activity);
				String name = next.getComponent().getClassName();
				ActivityController<? extends Activity> below = null;
				if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
					for (ActivityController<? extends Activity> c : stack)
						if (c.get().getClass().getName().equals(name))
							below = c;
				}
				if (below != null) {
					backTo(below);
					continue;
				}
				System.out.println("== start " + name);
				if (activity.isFinishing()) {
					finish(top);
				} else {
					top.pause().stop();
					stack.push(top);
				}
				top = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup();
			} else if (activity.isFinishing() && !stack.isEmpty()) {
				print(activity);
				backTo(stack.peek());
			}
		}
		print(top.get());
	}

	/** Finishes the top activity and those above {@code below} in the stack, then restarts and resumes {@code below}. */
	private void backTo(ActivityController<? extends Activity> below) {
		finish(top);
		while (stack.peek() != below)
			finish(stack.pop());
		top = stack.pop().restart().resume();
		System.out.println("== back to " + top.get().getClass().getName());
	}

	/** Pauses, stops and destroys a finished (or cleared) activity. */
	private static void finish(ActivityController<? extends Activity> controller) {
		if (!controller.get().isFinishing())
			controller.get().finish();
		controller.pause().stop().destroy();
	}

	/** The newest showing dialog of this activity (a finished activity's dialogs are gone with it). */
	private static Dialog dialogOf(Activity activity) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity))
				context = ((ContextWrapper) context).getBaseContext();
			if (context == activity && dialog.isShowing())
				found = dialog;
		}
		return found;
	}

	private static ListView findList(View view) {
		if (view instanceof ListView && view.isShown())
			return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		}
		return null;
	}

	private static String texts(View view) {
		if (view instanceof TextView)
			return view.isShown() ? ((TextView) view).getText().toString() : "";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty())
					all.append(all.length() > 0 ? " / " : "").append(text);
			}
		}
		return all.toString();
	}

	private void print(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen: " + activity.getClass().getName()
				+ (activity.isFinishing() ? " (finishing)" : "") + " title=" + activity.getTitle());
		dump(root, "  ");
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast)
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		lastToast = toast;
		Dialog dialog = dialogOf(activity);
		if (dialog != null) {
			System.out.println("== dialog:");
			dump(dialog.getWindow().getDecorView(), "  ");
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + (++shots) + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + file.getAbsolutePath());
	}

	private void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				dump(group.getChildAt(i), indent + "  ");
		}
	}
}
