/*
 * Builds one JavaMail Session at construction, using STARTTLS on port 587 of smtp.gmail.com with
 * authentication turned on. It passes itself as the Authenticator, so the session calls
 * getPasswordAuthentication for the stored user and password when Transport.send logs in. sendMail
 * can then be called again and again on the same session.
 */
package br.com.brirozo.vcnomgtv.android.mail;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain text e-mail through Gmail's SMTP server, logged in as the given user.
 */
public class GMailSender extends Authenticator
{
	private String user = null;
	private String password = null;
	private Session session = null;

	public GMailSender(String user, String password)
	{
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.put("mail.smtp.host", "smtp.gmail.com");
		props.put("mail.smtp.port", "587");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		this.session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(this.user, this.password);
	}

	/**
	 * recipients is a comma-separated list of addresses.
	 */
	public void sendMail(String subject, String body, String sender, String recipients) throws Exception
	{
		MimeMessage message = new MimeMessage(this.session);
		message.setFrom(new InternetAddress(sender));
		// InternetAddress.parse throws AddressException on a malformed list, which leaves sendMail
		// before anything is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		// Subject and body are both encoded as UTF-8 so that accented text arrives intact.
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Transport.send(message);
	}
}
