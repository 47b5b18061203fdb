package com.vallevio.android.eshangwang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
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
 * showing dialog, if any: button1 is a dialog's positive button; itemN picks a dialog's list item N), one after another, printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private int shots = 0;
	private final ArrayDeque<Activity> stack = new ArrayDeque<>();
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
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
				main.setClassName(app, launcher)).setup().get();
		long seconds = Long.getLong("launch.seconds", 8);
		activity = run(activity, seconds);
		String clicks = System.getProperty("launch.clicks", "");
		for (String name : clicks.split(",")) {
			if (name.trim().isEmpty())
				continue;
			int id = app.getResources().getIdentifier(name.trim(), "id", app.getPackageName());
			if (id == 0)
				id = app.getResources().getIdentifier(name.trim(), "id", "android");
			Dialog dialog = ShadowDialog.getLatestDialog();
			View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
			View view = id == 0 ? null : root.findViewById(id);
			if (name.trim().matches("item\\d+") && dialog instanceof AlertDialog && dialog.isShowing()) {
				ListView list = ((AlertDialog) dialog).getListView();
				int position = Integer.parseInt(name.trim().substring(4));
				list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
				System.out.println("== click " + name + " \"" + list.getItemAtPosition(position) + "\"");
				activity = run(activity, seconds);
				continue;
			}
			System.out.println("== click " + name + (view == null ? " (not on screen)" : ""));
			if (view != null)
				view.performClick();
			activity = run(activity, seconds);
		}
	}

	/** Runs the device for the given seconds, following started activities; prints the screen at the end. */
	private Activity run(Activity activity, long seconds) throws Exception {
		for (int i = 0; i < seconds * 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				print(activity);
				System.out.println("== start " + next.getComponent().getClassName());
				if (!activity.isFinishing())
					stack.push(activity);
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			} else if (activity.isFinishing() && !stack.isEmpty()) {
				print(activity);
				activity = stack.pop();
				System.out.println("== back to " + activity.getClass().getName());
			}
		}
		print(activity);
		return activity;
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
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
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
