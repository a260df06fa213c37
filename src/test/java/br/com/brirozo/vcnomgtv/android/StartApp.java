/*
 * Starts the activity that the package manager names as the launcher, under Robolectric, and
 * prints to standard output the text of every shown TextView under the content view. It prints
 * once right after setup and once more after the main looper has run two seconds of posted work,
 * so texts set later show up too. It asserts nothing and fails only if the start throws.
 */
package br.com.brirozo.vcnomgtv.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, under Robolectric, and prints the texts that the first
 * screen shows: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is loaded from the launcher's component name, so the test follows whatever
		// activity the manifest names.
		Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(home, launcher).setup().get();
		print(activity.findViewById(android.R.id.content));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		print(activity.findViewById(android.R.id.content));
	}

	private static void print(View view)
	{
		// isShown skips views that are hidden themselves or under a hidden parent; the walk is
		// depth-first, in child index order.
		if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
