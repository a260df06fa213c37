/*
 * Tests how SendActivity sends a report, against a fake FTP server on port 21 and a GreenMail SMTP
 * server on port 587. Both servers start before each test and stop after it. Each test opens the
 * send screen through MediaTest, may capture media, and then sends through the send helper, which
 * fills in description and location, clicks send and waits for the dialog. The tests check the
 * uploaded folder and file sizes, the one mail and its body, that a refused FTP login sends no
 * mail, and that missing fields show a toast and open no dialog.
 */
package br.com.brirozo.vcnomgtv.android;

import static br.com.brirozo.vcnomgtv.android.MediaTest.capture;
import static br.com.brirozo.vcnomgtv.android.MediaTest.openSend;
import static br.com.brirozo.vcnomgtv.android.Screens.idleUntil;
import static br.com.brirozo.vcnomgtv.android.Screens.string;
import static br.com.brirozo.vcnomgtv.android.Screens.text;
import static br.com.brirozo.vcnomgtv.android.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import br.com.brirozo.intertv.vcnomgtv.android.R;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ftp.upload.example and smtp.gmail.com are this machine: see src/test/hosts. */
@RunWith(RobolectricTestRunner.class)
public class SendTest
{
	/**
	 * JUnit makes a new instance for each test, so every test gets fresh servers and an empty fake
	 * file system.
	 */
	private final FakeFtpServer ftp = new FakeFtpServer();
	private final UnixFakeFileSystem files = new UnixFakeFileSystem();
	private final GreenMail mail = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@Before
	public void startServers()
	{
		// The account added below has "/" as its home directory, so that directory is made to
		// exist first.
		this.files.add(new DirectoryEntry("/"));
		this.ftp.setFileSystem(this.files);
		this.ftp.setServerControlPort(21);
		this.ftp.addUserAccount(new UserAccount("FTP_USER", "FTP_PASSWORD", "/"));
		this.ftp.start();
		this.mail.setUser("reports.sender@mail.example", "MAIL_PASSWORD");
		this.mail.start();
	}

	@After
	public void stopServers()
	{
		this.ftp.stop();
		this.mail.stop();
	}

	/** Sends the report and waits for the dialog's conclude button; answers the dialog. */
	private static Dialog send(SendActivity send) throws Exception
	{
		type(send, R.id.description_edit_text, "Árvore caída na Avenida Afonso Pena");
		type(send, R.id.location_edit_text, "Centro, Belo Horizonte");
		send.findViewById(R.id.send_button).performClick();
		// The dialog is taken right after the click, before any waiting, and made final so that
		// the lambda can read it.
		final Dialog d = ShadowDialog.getLatestDialog();
		// The conclude button turning enabled is the sign that sending has ended, whether it
		// succeeded or failed.
		idleUntil(() -> d.findViewById(R.id.conclude_button).isEnabled());
		assertEquals(View.VISIBLE, d.findViewById(R.id.send_status_text_view).getVisibility());
		return d;
	}

	@Test
	public void reportWithTwoFilesGoesByFtpThenMail() throws Exception
	{
		SendActivity send = openSend();
		capture(send, R.id.img_button1, R.id.photo_button);
		capture(send, R.id.img_button2, R.id.photo_button);
		for (File file : send.getExternalFilesDir(null).listFiles())
			try (FileOutputStream out = new FileOutputStream(file)) { out.write(file.getName().getBytes()); }
		Dialog d = send(send);
		assertEquals(string(R.string.send_success), ((TextView) d.findViewById(R.id.send_status_text_view)).getText().toString());

		@SuppressWarnings("unchecked")
		List<String> folders = this.files.listNames("/web/app/MGTV");
		assertEquals(1, folders.size());
		// There must be exactly one folder, named by the profile's email followed by
		// underscore-separated groups of 2, 2, 4, 2, 2 and 2 digits.
		assertTrue(folders.get(0), folders.get(0).matches("ana@example\\.com_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d"));
		String folder = "/web/app/MGTV/" + folders.get(0);
		for (File file : send.getExternalFilesDir(null).listFiles())
			assertEquals(file.length(), ((FileEntry) this.files.getEntry(folder + "/" + file.getName())).getSize());

		MimeMessage[] messages = this.mail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertEquals("reports.inbox@mail.example", messages[0].getAllRecipients()[0].toString());
		String body = (String) messages[0].getContent();
		// The body must hold the description, the location and the ftp URL of the folder the files
		// went to.
		assertTrue(body, body.contains("Árvore caída na Avenida Afonso Pena") && body.contains("Centro, Belo Horizonte") && body.contains("ftp://ftp.upload.example" + folder));

		// Waits until no live thread is of a class named BytesSentUpdater, and only then clicks
		// conclude.
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("BytesSentUpdater")));
		d.findViewById(R.id.conclude_button).performClick();
		// After a success, conclude resets the form: the description is emptied and the first
		// media button shows the empty thumbnail again.
		assertEquals("", text(send, R.id.description_edit_text));
		assertEquals(R.drawable.thumb_registro_vazia, MediaTest.mark(send, R.id.img_button1));
	}

	@Test
	public void reportWithoutMediaGoesByMailOnly() throws Exception
	{
		send(openSend());
		// With no media, nothing is created on the FTP server; the mail goes alone, and its body
		// carries the no_medias text.
		assertFalse(this.files.exists("/web"));
		MimeMessage[] messages = this.mail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertTrue(((String) messages[0].getContent()).contains(string(R.string.no_medias)));
	}

	@Test
	public void refusedFtpLoginSendsNoMail() throws Exception
	{
		// A wrong password makes the server refuse the login, so the upload fails and the mail
		// step is never reached.
		this.ftp.getUserAccount("FTP_USER").setPassword("another");
		SendActivity send = openSend();
		capture(send, R.id.img_button1, R.id.video_button);
		Dialog d = send(send);
		assertEquals(string(R.string.send_error), ((TextView) d.findViewById(R.id.send_status_text_view)).getText().toString());
		assertEquals(0, this.mail.getReceivedMessages().length);
		d.findViewById(R.id.conclude_button).performClick();
		// After a failure, conclude keeps the captured video: the button still shows the filled
		// video thumbnail.
		assertEquals(R.drawable.thumb_registro_video_preenchida, MediaTest.mark(send, R.id.img_button1));
	}

	@Test
	public void descriptionThenLocationAreRequired()
	{
		SendActivity send = openSend();
		send.findViewById(R.id.send_button).performClick();
		// Description is checked before location: with both empty, only the description toast
		// shows.
		assertEquals(string(R.string.error_descricao_missing), ShadowToast.getTextOfLatestToast());
		type(send, R.id.description_edit_text, "Árvore caída");
		send.findViewById(R.id.send_button).performClick();
		assertEquals(string(R.string.error_localizacao_missing), ShadowToast.getTextOfLatestToast());
		// Neither refusal opens the send dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
