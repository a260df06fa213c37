/*
 * Static helpers that drive the app's screens under Robolectric and reach its profile database
 * directly for the tests. Robolectric does not itself start an activity that another one launched,
 * nor deliver a result back, so after each click that leaves a screen the test calls open, and
 * after the called screen finishes, answer, as answerContract does. Waits go through the paused
 * main looper: startHome advances its clock by a fixed time, while idleUntil polls it as
 * background threads run.
 */
package br.com.brirozo.vcnomgtv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import br.com.brirozo.intertv.vcnomgtv.android.R;
import br.com.brirozo.vcnomgtv.android.db.DatabaseProfiles;
import br.com.brirozo.vcnomgtv.android.db.Profile;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The steps that the tests take through the app's screens. */
final class Screens
{
	static HomeActivity startHome(Intent intent)
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// Runs what the new start screen posted to the main looper with delays of up to two
		// seconds, so the returned screen has settled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return home;
	}

	static void createProfile(String nome, String email)
	{
		DatabaseProfiles dp = new DatabaseProfiles(RuntimeEnvironment.getApplication());
		dp.syncInit();
		// The test fails at once if createProfile answers false; district and phone are always the
		// same fixed values.
		assertTrue(dp.createProfile(nome, email, "Centro", "3199990000"));
		dp.deinit();
	}

	static Profile activatedProfile()
	{
		DatabaseProfiles dp = new DatabaseProfiles(RuntimeEnvironment.getApplication());
		dp.syncInit();
		Profile p = dp.getActivatedProfile();
		dp.deinit();
		return p;
	}

	static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Clicks Cadastrar on a new start screen, then button on the contract; returns that start screen. */
	static HomeActivity answerContract(int button)
	{
		HomeActivity home = startHome(new Intent());
		home.findViewById(R.id.cadastrar_button).performClick();
		ContractActivity contract = open(home, ContractActivity.class);
		// answer asserts that the contract is finishing, so the button must be one whose click
		// closes the contract.
		contract.findViewById(button).performClick();
		answer(home, contract);
		return home;
	}

	/** Opens the sign-up form as a viewer does: Cadastrar, then the contract accepted. */
	static SignUpActivity openForm()
	{
		return open(answerContract(R.id.accept_button), SignUpActivity.class);
	}

	/** Starts the screen that from opened last, which must be of the expected class. */
	static <T extends Activity> T open(Activity from, Class<T> expected)
	{
		// Robolectric takes the intent off its queue of started intents; if nothing was started it
		// is null and getComponent throws instead of the assert failing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Hands the result that callee set back to caller, which opened it for a result. */
	static void answer(Activity caller, Activity callee)
	{
		assertTrue(callee.isFinishing());
		// The callee's intent is the one the caller started, which lets Robolectric find the
		// request code the caller used.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until done holds, while other threads work. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException
	{
		// At most 400 rounds of 50 ms, about twenty seconds: idle runs the posted work, and sleep
		// gives other threads time; a condition still false fails the assert after the loop.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
