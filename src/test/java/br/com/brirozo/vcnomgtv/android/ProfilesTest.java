/*
 * Robolectric tests for the home screen and the sign-up flow around the activated profile. They
 * check the start screen's buttons, that a stored profile sends home straight on to SendActivity,
 * and that leaving early cancels the delayed load. They also check that a declined contract opens
 * no form, the order in which the form reports missing fields, that it stores what was typed, and
 * that the last created profile wins.
 */
package br.com.brirozo.vcnomgtv.android;

import static br.com.brirozo.vcnomgtv.android.Screens.activatedProfile;
import static br.com.brirozo.vcnomgtv.android.Screens.answerContract;
import static br.com.brirozo.vcnomgtv.android.Screens.createProfile;
import static br.com.brirozo.vcnomgtv.android.Screens.open;
import static br.com.brirozo.vcnomgtv.android.Screens.openForm;
import static br.com.brirozo.vcnomgtv.android.Screens.startHome;
import static br.com.brirozo.vcnomgtv.android.Screens.string;
import static br.com.brirozo.vcnomgtv.android.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import br.com.brirozo.intertv.vcnomgtv.android.R;
import br.com.brirozo.vcnomgtv.android.db.Profile;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest
{
	@Test
	public void startShowsButtonsThenForwardsActivatedProfile()
	{
		HomeActivity home = startHome(new Intent());
		// With no profile, the loading text is hidden, the three entry buttons are shown and
		// nothing is started.
		assertEquals(View.GONE, home.findViewById(R.id.carregando_text).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.entrar_button).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.cadastrar_button).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.auth_button).getVisibility());
		assertNull(shadowOf(home).getNextStartedActivity());

		createProfile("Ana", "ana@example.com");
		// A second start now finds the stored profile and finishes home, handing over to the send
		// screen.
		home = startHome(new Intent());
		assertTrue(home.isFinishing());
		open(home, SendActivity.class);

		// Left before the 2 s load: nothing is loaded or opened afterwards.
		home = Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void declinedContractOpensNoForm()
	{
		// Declining makes ContractActivity answer RESULT_CANCELED; home must then start nothing
		// and stay open.
		HomeActivity home = answerContract(R.id.decline_button);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}

	@Test
	public void formRefusesEachMissingField()
	{
		SignUpActivity form = openForm();
		// Fields are checked in the order name, email, region, phone, and each click reports only
		// the first one that fails, so filling one field at a time walks through all four
		// messages.
		form.findViewById(R.id.confirm_button).performClick();
		assertEquals(string(R.string.error_name_missing), ShadowToast.getTextOfLatestToast());
		type(form, R.id.name_edit_text, "Ana");
		// A partial address ending at the at sign counts as a missing email, so the check is
		// stricter than non-empty.
		type(form, R.id.email_edit_text, "ana@");
		form.findViewById(R.id.confirm_button).performClick();
		assertEquals(string(R.string.error_email_missing), ShadowToast.getTextOfLatestToast());
		type(form, R.id.email_edit_text, "ana@example.com");
		form.findViewById(R.id.confirm_button).performClick();
		assertEquals(string(R.string.error_region_missing), ShadowToast.getTextOfLatestToast());
		type(form, R.id.region_edit_text, "Centro");
		form.findViewById(R.id.confirm_button).performClick();
		assertEquals(string(R.string.error_phone_missing), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// None of the refused clicks stored anything.
		assertNull(activatedProfile());
	}

	@Test
	public void formStoresActivatedProfileAndCancelCloses()
	{
		SignUpActivity form = openForm();
		type(form, R.id.name_edit_text, "Ana");
		type(form, R.id.email_edit_text, "ana@example.com");
		type(form, R.id.region_edit_text, "Centro");
		type(form, R.id.phone_edit_text, "3199990000");
		form.findViewById(R.id.confirm_button).performClick();
		// A complete form shows the success toast and closes, and its four values come back in the
		// same order from the activated profile.
		assertEquals(string(R.string.create_user_success), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		Profile p = activatedProfile();
		assertEquals("Ana|ana@example.com|Centro|3199990000", p.getNome() + "|" + p.getEmail() + "|" + p.getRegiao() + "|" + p.getTelefone());

		form = openForm();
		// Cancel closes the form even when every field is empty.
		form.findViewById(R.id.cancel_button).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void entrarNeedsActivatedProfile()
	{
		HomeActivity home = startHome(new Intent());
		// Without a profile, entrar shows the sign-up toast and starts nothing.
		home.findViewById(R.id.entrar_button).performClick();
		assertEquals(string(R.string.error_cadastro_missing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		createProfile("Ana", "ana@example.com");
		// The same home instance, clicked after a profile exists, now finishes and opens send, so
		// the profile is looked up at click time and not only at start.
		home.findViewById(R.id.entrar_button).performClick();
		assertTrue(home.isFinishing());
		open(home, SendActivity.class);
	}

	@Test
	public void lastCreatedProfileIsTheActivatedOne()
	{
		// Begins with no activated profile; creating a second one moves the flag to it, as
		// createProfile's transaction does.
		assertNull(activatedProfile());
		createProfile("Ana", "ana@example.com");
		createProfile("Bruno", "bruno@example.com");
		assertEquals("bruno@example.com", activatedProfile().getEmail());
	}
}
