/*
 * sendFiles runs the whole upload on the caller's thread. It sums the local file sizes, logs in,
 * walks into or creates the remote folder, then stores each file under its own name, reporting
 * each stage to the callback. The byte counters are volatile so that another thread can poll
 * getSentBytes against getTotalBytes for progress while sendFiles blocks. Every call ends with
 * action 5, and action 4 comes just before it when anything threw an IOException.
 */
package br.com.brirozo.vcnomgtv.android.ftp;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads files to an FTP server, telling its callback how far it got.
 */
public class FTPSender
{
	public interface FTPSenderCallback
	{
		/**
		 * actions: 1 = connected, 2 = upload started, 3 = file sent (its name in extras[0]),
		 * 4 = error (the message in extras[0]), 5 = done, which also follows an error
		 */
		void actionPerformed(int action, String[] extras);
	}

	private String host = null;
	private String user = null;
	private String password = null;
	private FTPSenderCallback callback = null;
	/**
	 * Grows by the size of every file passed to sendFiles. A path that does not exist adds 0,
	 * because File.length returns 0 for it.
	 */
	private volatile long totalBytes = 0;
	private volatile long sentBytes = 0;

	public FTPSender(String host, String user, String password)
	{
		this.host = host;
		this.user = user;
		this.password = password;
	}

	public void setFTPCallback(FTPSenderCallback callback)
	{
		this.callback = callback;
	}

	public long getTotalBytes()
	{
		return this.totalBytes;
	}

	public long getSentBytes()
	{
		return this.sentBytes;
	}

	/**
	 * Logs in, creates remoteFolder part by part and uploads each file into it in binary.
	 */
	public void sendFiles(String[] paths, String remoteFolder)
	{
		FTPClient ftp = new FTPClient();
		try
		{
			// Summed before connecting, so the total is already known when the first progress
			// bytes are counted.
			for (String path : paths) this.totalBytes += new File(path).length();

			ftp.connect(this.host);
			// connect succeeds even when the credentials are wrong, so login's boolean is checked
			// and turned into an IOException that reaches the single error path.
			if (!ftp.login(this.user, this.password)) throw new IOException("Login refused: " + ftp.getReplyString());
			this.perform(1, null);

			// Set after login. Binary mode keeps photo and video bytes unchanged, and passive mode
			// makes the client open the data connections.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			// Each level is created only when the client cannot change into it. Example: "a//b"
			// splits into a, an empty part and b; the empty part is skipped and the client ends up
			// inside a/b.
			for (String part : remoteFolder.split("/"))
			{
				if (part.isEmpty() || ftp.changeWorkingDirectory(part)) continue;
				if (!ftp.makeDirectory(part) || !ftp.changeWorkingDirectory(part))
					throw new IOException("Unable to create " + part + ": " + ftp.getReplyString());
			}

			ftp.setCopyStreamListener(new CopyStreamAdapter() {
				@Override
				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize)
				{
					// Adds the size of each chunk, not the running total, so the count keeps
					// rising across all the files of the call.
					FTPSender.this.sentBytes += bytesTransferred;
				}
			});
			this.perform(2, null);
			for (String path : paths)
			{
				File file = new File(path);
				InputStream in = new FileInputStream(file);
				try
				{
					// storeFile reports failure by returning false; turning that into an
					// IOException stops the loop, so later files are not attempted.
					if (!ftp.storeFile(file.getName(), in)) throw new IOException("Unable to send " + file.getName() + ": " + ftp.getReplyString());
				}
				finally
				{
					in.close();
				}
				this.perform(3, new String[] { file.getName() });
			}
			ftp.logout();
		}
		catch (IOException e)
		{
			Log.d("VcnoMGTV", "FTP failure: " + e.getMessage());
			this.perform(4, new String[] { e.getMessage() });
		}
		finally
		{
			try
			{
				// Errors from disconnect are swallowed so they cannot replace the earlier report
				// or skip action 5.
				if (ftp.isConnected()) ftp.disconnect();
			}
			catch (IOException e) {}
			this.perform(5, null);
		}
	}

	private void perform(int action, String[] extras)
	{
		if (this.callback != null) this.callback.actionPerformed(action, extras);
	}
}
