/*
 * Launches the app the way the launcher does and prints its screen as text. start() resolves the
 * launcher intent to its activity class, builds that activity with the same intent, and idles the
 * main looper for CvConst.SPLASH_DELAY. It then prints the app name and the decor size, followed
 * by print()'s recursive walk of the content view.
 */
package com.fenberia.cv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does (the manifest's launcher intent), lets the splash pass and
 * prints the screen. Run: mvn -q test -Dtest=CvStart
 */
@RunWith(RobolectricTestRunner.class)
public class CvStart
{
	@Test
	public void start() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// The launcher intent names the activity class, which is loaded and checked to be an
		// Activity before Robolectric builds it.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Idling past the splash delay lets the main screen replace the splash before anything is
		// printed.
		ShadowLooper.idleMainLooper(CvConst.SPLASH_DELAY, TimeUnit.MILLISECONDS);

		System.out.println(ctx.getString(R.string.app_name) + ", screen " + activity.getWindow().getDecorView().getWidth()
				+ "x" + activity.getWindow().getDecorView().getHeight());
		print(activity, activity.findViewById(android.R.id.content));
	}

	private static void print(Activity activity, View v)
	{
		// Prints the resource name of each view that has an id, except the content root. Buttons
		// are printed on the next line instead, indented.
		if (v.getId() != View.NO_ID && v.getId() != android.R.id.content && !(v instanceof ImageButton))
			System.out.println(activity.getResources().getResourceEntryName(v.getId()));
		if (v instanceof ImageButton)
			System.out.println("  button " + activity.getResources().getResourceEntryName(v.getId()));
		else if (v instanceof ListView)
		{
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
			{
				// Each row is rebuilt from the adapter, so rows that are not laid out are printed
				// too. Child 1 must hold two text views and child 2 the check box.
				View row = list.getAdapter().getView(i, null, list);
				ViewGroup text = (ViewGroup) ((ViewGroup) row).getChildAt(1);
				CheckBox check = (CheckBox) ((ViewGroup) row).getChildAt(2);
				System.out.println("  [" + (check.isChecked() ? "x" : " ") + "] " + ((TextView) text.getChildAt(0)).getText()
						+ " - " + ((TextView) text.getChildAt(1)).getText());
			}
		}
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(activity, ((ViewGroup) v).getChildAt(i));
	}
}
