/*
 * Downloads a JAR archive over HTTP and copies chosen entries from it into dbEntry objects as
 * text. getDbRequest calls readJARfiles and retries only when a read ends with an EOFException, up
 * to five attempts in all. readJARfiles holds a static lock, so downloads from all instances run
 * one at a time. It buffers the whole response in memory, then walks the archive and fills each
 * dbEntry whose file name matches an entry.
 */
package Service;

import BellaTra.BellaTraGlobalStatics;

import Miscellaneous.dbEntry;

import android.os.SystemClock;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.http.util.ByteArrayBuffer;

public class db_reader
{
	/**
	 * This object is shared by all instances, since the instance-level synchronized alone would
	 * let two readers download at once.
	 */
	private static final Object syncObject = new Object();

	final int ISC_READBUFSIZE = 2048 * 1024;
	final int DB_READBUFFERSIZE = 2048 * 1024;
	final int HTML_READBUFSIZE  = 32 * 1024;

	private HttpURLConnection urlConn = null;
	private URL url = null;

	private byte[] buf  = null;
	/**
	 * A 2 MB read buffer reused for every download by this instance.
	 */
	private byte[] m_b  = new byte[ISC_READBUFSIZE];

	private final String HostName;

	public db_reader(String HostName)
	{
		this.HostName = HostName;
	}

	private void showError(java.lang.Exception e)
	{
		if (e != null) {
			System.out.println("Connector: " + e.toString());
			e.printStackTrace();
		}
	}

	// Tries to read the databases.
	private synchronized int readJARfiles(String JARName, ArrayList<dbEntry> dbs)
	{
		// 1 means success, -1 means an EOFException, which getDbRequest retries, and 0 means any
		// other failure.
		int rc = 1;

		long msstart = SystemClock.uptimeMillis();

		synchronized (syncObject) {
			try
			{
				System.out.println("ReadDB Connect: "+(SystemClock.uptimeMillis() - msstart)+" ms");

				url = new URL("http://" + HostName + JARName);

				urlConn = (HttpURLConnection) url.openConnection();

				urlConn.setRequestProperty("Cookie", BellaTraGlobalStatics.globalTicket);
				// Sends the session ticket as a cookie, plus Basic credentials built as
				// domain\name:password and Base64-encoded without line breaks.
				urlConn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((BellaTraGlobalStatics.getLoggedInDomain()+"\\"+BellaTraGlobalStatics.getLoggedInName()+":"+BellaTraGlobalStatics.getLoggedInPassword()).getBytes(), Base64.NO_WRAP));
				urlConn.setConnectTimeout(15000);           // 15 sec to establish the connection
				urlConn.setDoInput(true);
				urlConn.setRequestMethod("GET");
				urlConn.setDoOutput(false);                 // No POST, I want to GET
				urlConn.setUseCaches(false);

				BufferedInputStream bis = new BufferedInputStream(urlConn.getInputStream(), DB_READBUFFERSIZE/8);
				ByteArrayBuffer baf = new ByteArrayBuffer(DB_READBUFFERSIZE/8);

				System.out.println("ReadDB BAF: "+(SystemClock.uptimeMillis() - msstart)+" ms");
				int count;

				// The whole body is collected first, and JarInputStream then reads from that
				// in-memory copy.
				while ((count = bis.read(m_b, 0, m_b.length)) != -1) {
					baf.append(m_b, 0, count);
				}
				buf = baf.toByteArray();

				System.out.println("ReadDB JIS: "+(SystemClock.uptimeMillis() - msstart)+" ms");

				JarInputStream jis = new JarInputStream(new ByteArrayInputStream(buf));
				JarEntry je;
				baf.clear();
				buf=null;

				System.out.println("ReadDB JAR Begin: "+(SystemClock.uptimeMillis() - msstart)+" ms");

				byte[] c = new byte[8192];
				while ((je = jis.getNextJarEntry()) != null) {

					String entryPath = je.getName();
					for (dbEntry db: dbs) {
						// Names match case-insensitively. The break lets each archive entry fill
						// at most the first matching dbEntry, and dbEntries with no matching file
						// keep their old answer.
						if (entryPath.compareToIgnoreCase(db.getFilename()) == 0) {

							System.out.println("ReadDB on: "+db.getFilename());

							db.clearAnswer();
							if (jis != null) {
								int readlen;
								// The deadline starts 30 seconds out and moves to 10 seconds after
								// each chunk; reading stops at the end of the entry or once the
								// deadline passes.
								long timedout = Calendar.getInstance().getTimeInMillis() + 30000; // 30 sec wait max for completion
								do {
									readlen = jis.read(c, 0, c.length);

									if (readlen > 0) {
										// ISO-8859-1 maps each byte to one character, so cutting
										// at readlen keeps exactly the bytes read.
										db.addAnswer(new String(c, "ISO-8859-1").substring(0, readlen));

										// the other side still talks, so extent the timeout
										timedout = Calendar.getInstance().getTimeInMillis() + 10000; // 10 sec wait max for completion
									}
								} while ((readlen > 0) && (timedout > Calendar.getInstance().getTimeInMillis()));
							}
							break;
						}
					}
				}

				System.out.println("ReadDB JAR Done: "+(SystemClock.uptimeMillis() - msstart)+" ms");

				jis.close();
			} catch (java.lang.IndexOutOfBoundsException e) {
				e.printStackTrace();
				showError(e);
				rc = 0;
			} catch (java.io.EOFException e) {
				e.printStackTrace();
				showError(e);
				rc = -1;
			} catch (java.io.IOException e) {
				e.printStackTrace();
				showError(e);
				rc = 0;
			} catch (java.lang.Exception e) {
				e.printStackTrace();
				showError(e);
				rc = 0;
			} finally {
				// The connection is released on every path, success or failure.
				try {
					if (urlConn != null)
						urlConn.disconnect();
				} catch (java.lang.Exception ea) {
				}
			}
		}

		return rc;
	}

	public synchronized boolean getDbRequest(ArrayList<dbEntry> dbs, String DatabaseName)
	{
		// Attempts stop early on success or on any failure code other than -1.
		int count = 5;                //get 5 chances to read out a db
		int rc;
		do {
			rc = readJARfiles("/db/"+DatabaseName+".jar", dbs);
		} while ((rc == -1) && (--count > 0));
		return (rc == 1);
	}
}
