/*
 * Downloads data over HTTP GET from one host and hands it back as ISO-8859-1 text. A
 * /db/<name>.jar archive is loaded whole, and each entry whose name matches a dbEntry is streamed
 * line by line to a BellaTraEngine callback. /isc/ requests return the body and, if asked, the
 * response headers, and copy some alarm and event headers into BellaTraGlobalStatics. /html/
 * requests send no credentials. All reads share the static buffers m_b and m_sb, so every request
 * runs under one static lock, and an isc or menu I/O failure sets m_request_login so the next isc
 * or menu call logs on first.
 */
package BellaTra;

import Miscellaneous.JTagEntry;
import Miscellaneous.JTagList;
import Miscellaneous.dbEntry;

import android.os.SystemClock;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.http.util.ByteArrayBuffer;

public class Connector {
	private BufferedInputStream bips;			//Inputstream for data from server
	final int ISC_READBUFSIZE = 2*1024*1024;
	final int DB_READBUFFERSIZE = 2*1024*1024;
	final int HTML_READBUFSIZE = 32*1024;
	/**
	 * Static, so it serialises requests across every Connector instance, not just within one; the
	 * methods' own synchronized only locks this instance, which would not protect the static m_b
	 * and m_sb.
	 */
	private static final Object syncObject = new Object();
	private HttpURLConnection urlConn = null;	//Http connection object
	private URL url = null;
	private String retString = "";
	private byte[] buf = null;
    private final String HostName;

    public Connector(String HostName) {
        super();
        this.HostName = HostName;
    }

    /**
     * Clears m_request_login only after logon succeeds, so a failed logon is tried again before
     * the next isc or menu request.
     */
    private void CheckforLoginRequest()
	{
		if(BellaTraGlobalStatics.m_request_login)
			try {
				BellaTraGlobalStatics.m_pb.logon();
				BellaTraGlobalStatics.setRelease(true);
				BellaTraGlobalStatics.m_request_login = false;				
			} catch (Exception esx) {
				System.out.println("login failed");
			}
	}
	
	
	private void showError(Exception e) {
		if (e != null) {
			System.out.println("Connector: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 on success, 0 when not connected or on most errors, and -1 on EOFException, the
	 * one code getDbRequest retries.
	 */
	private synchronized int readJARfiles(String JARName, ArrayList<dbEntry> dbs, BellaTraEngine callback) {
		int rc = 1;
		String ss;
		long msstart = SystemClock.uptimeMillis();

		if(!BellaTraGlobalStatics.globalIsConnected) return 0;

		synchronized(syncObject) {		
			try {
				System.out.println("ReadDB Connect: " + (SystemClock.uptimeMillis()-msstart) + " ms");

				url = new URL("http://" + HostName + JARName);
				urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setRequestProperty("Cookie", BellaTraGlobalStatics.globalTicket);
				// Basic credentials are Base64 of "domain\name:password"; NO_WRAP keeps a line
				// break out of the header value.
				urlConn.setRequestProperty("Authorization", "Basic "+ Base64.encodeToString((BellaTraGlobalStatics.getLoggedInDomain()+"\\"+BellaTraGlobalStatics.getLoggedInName()+":"+BellaTraGlobalStatics.getLoggedInPassword()).getBytes(), Base64.NO_WRAP));
				urlConn.setConnectTimeout(15000 ); // 15 sec timeout
				urlConn.setReadTimeout(30000);	// a read that gets nothing for 30 s fails
				urlConn.setDoInput(true);                        // Let the run-time system (RTS) know that we want input.
				urlConn.setRequestMethod("GET");
				urlConn.setDoOutput(false);                      // No POST.
				urlConn.setUseCaches(false);

				BufferedInputStream bis = new BufferedInputStream(urlConn.getInputStream(), 262144);
				ByteArrayBuffer baf = new ByteArrayBuffer(262144);				

				System.out.println("ReadDB BAF: " + (SystemClock.uptimeMillis()-msstart) + " ms");

				// The whole response is collected in memory before any parsing, using m_b as the
				// chunk buffer.
				while (true) {
					int count = bis.read(BellaTraGlobalStatics.m_b, 0, BellaTraGlobalStatics.m_b.length);
					if (count == -1) {
						break;
					}
					baf.append(BellaTraGlobalStatics.m_b, 0, count);
				}

				buf = baf.toByteArray();

				System.out.println("ReadDB JIS: " + (SystemClock.uptimeMillis()-msstart) + " ms");
				JarInputStream jis = new JarInputStream( new ByteArrayInputStream(buf));	// Convert to JAR stream
				// After clearing these, the bytes stay reachable only through the JarInputStream's
				// ByteArrayInputStream.
				baf.clear();
				buf = null;
				System.out.println("ReadDB JAR Begin: " + (SystemClock.uptimeMillis()-msstart) + " ms");
				JarEntry je;
				byte[] c = new byte[8192];
				while( (je=jis.getNextJarEntry()) != null) {
					String entryPath = je.getName();

					// Names are compared case-insensitively; the first matching dbEntry gets the
					// entry and the break stops the search, so each entry feeds at most one item
					// number, and entries with no match are skipped.
					for(dbEntry db: dbs) {
						if( entryPath.compareToIgnoreCase(db.getFilename()) == 0 ) {

							retString = "";
							System.out.println("ReadDB on: " + db.getFilename());

							BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
							if (jis != null) {
								long timedout = Calendar.getInstance().getTimeInMillis() + 30000; // 30s timeout
								while (true) {
									int readlen = jis.read(c, 0, c.length);
									if (readlen > 0) {
										// ISO-8859-1 maps each byte to one char, so the substring
										// keeps exactly readlen chars and drops stale bytes left
										// in c from an earlier, longer read.
										ss = new String(c, "ISO-8859-1").substring(0, readlen);
										BellaTraGlobalStatics.m_sb.append(ss);

										// pass on only complete lines, keep the rest for the next block
										int idx = BellaTraGlobalStatics.m_sb.lastIndexOf("\r\n");
										// Example: if m_sb holds "a\r\nb\r\npar", lastIndexOf
										// returns 4 and idx becomes 6, so "a\r\nb\r\n" is passed
										// on and "par" waits for the next block; with no CRLF, idx
										// is 0 and an empty string is passed.
										idx = (idx >= 0) ? idx + 2 : 0;
										callback.dbCallback(BellaTraGlobalStatics.m_sb.substring(0, idx),
												db.getItemNo());
										if (idx < BellaTraGlobalStatics.m_sb.length())
											BellaTraGlobalStatics.m_sb.delete(0, idx);
										else
											BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
										timedout = Calendar.getInstance().getTimeInMillis() + 30000; // 30s timeout
									}
									// At the end of the entry, or once 30 s pass without data
									// between reads, any partial last line is flushed, and then
									// null tells the callback this item number is complete.
									if( (readlen <= 0) || timedout <= Calendar.getInstance().getTimeInMillis()) {
										if (BellaTraGlobalStatics.m_sb.length() > 0)	// a last line without CRLF
											callback.dbCallback(BellaTraGlobalStatics.m_sb.toString(), db.getItemNo());
										callback.dbCallback(null, db.getItemNo());
										break;                                                       // no more data or timed out
									}
								}
							}
							break;
						}
					}
				}
				System.out.println("ReadDB JAR Done: " + (SystemClock.uptimeMillis()-msstart) + " ms");
				jis.close();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				showError(e);
				rc = 0;
			} catch (EOFException eofex) {
				eofex.printStackTrace();
				showError(eofex);
				rc = -1;
			} catch (IOException ex) {
				ex.printStackTrace();
				showError(ex);
				rc = 0;
			} catch (Exception e) {
				e.printStackTrace();
				showError(e);
				rc = 0;
			}
			finally {	
				// Runs on success and failure alike; errors from disconnect are ignored.
				if (urlConn != null) {
					try {
						urlConn.disconnect();
					} catch (Exception e2) {
					}
				}
			}
		}
		return rc;
	}

	
	/**
	 * Makes up to 5 attempts while the result is -1 and is true only for 1. Example: results -1,
	 * -1, 1 give three calls and true; a 0 stops at once and gives false.
	 */
	public synchronized boolean getDbRequest(ArrayList<dbEntry> dbs, String DatabaseName, BellaTraEngine callback) {
		int count = 5;
		int rc;
		do {
			rc = readJARfiles("/db/" + DatabaseName + ".jar", dbs, callback);
		} while( (rc == -1) && (--count > 0) );
		return (rc > 0);		
	}
		
	/**
	 * Parses with the default locale; text that doesn't match is logged and yields null, which
	 * callers store as is.
	 */
	private Date convertHTTPdate(String st) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
		Date date = null;
		
		try {
			date = df.parse(st);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Returns "" when not connected; otherwise the body, capped at m_b.length bytes. Headers are
	 * read and the alarm and event statics updated only when jetlHeader is non-null.
	 */
	public synchronized String getIscRequest(String RequestName, JTagList jetlHeader) throws IOException {
		int retryCount	= 3;

		if(!BellaTraGlobalStatics.globalIsConnected) return "";

		CheckforLoginRequest();

		synchronized (syncObject) {
			try {
				url = new URL("http://" + HostName + "/isc/" + RequestName);
			} catch (MalformedURLException e) {
				showError(e);
			}
			
			// Tries up to 3 times while m_sb stays empty; every catch clears m_sb, so any failure
			// leads to another attempt.
			do {
				try {
				urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setRequestProperty("Cookie", BellaTraGlobalStatics.globalTicket);
				urlConn.setRequestProperty("Authorization", "Basic "+ Base64.encodeToString((BellaTraGlobalStatics.getLoggedInDomain()+"\\"+BellaTraGlobalStatics.getLoggedInName()+":"+BellaTraGlobalStatics.getLoggedInPassword()).getBytes(), Base64.NO_WRAP));
				urlConn.setConnectTimeout(10*1000 ); // 10 sec timeout
				urlConn.setReadTimeout(30000);	// a read that gets nothing for 30 s fails
				urlConn.setDoInput(true);                        // Let the run-time system (RTS) know that we want input.
				urlConn.setRequestMethod("GET");
				urlConn.setDoOutput(false);                      // No POST.
				urlConn.setUseCaches(false);
				urlConn.connect();
				if (jetlHeader != null) {
					int i = 0;

					while (true) {
						// HttpURLConnection usually reports the status line at index 0 with a null
						// key; it is stored under "HTTPversion". The loop ends at the first index
						// where key and value are both null.
						String headerName = urlConn.getHeaderFieldKey(i);
						String headerValue = urlConn.getHeaderField(i);
						if (headerName == null && headerValue == null)
							break;
						if(jetlHeader != null)
							if (headerName == null) {
								jetlHeader.add(new JTagEntry("HTTPversion", headerValue));
							} else {
								jetlHeader.add(new JTagEntry(headerName, headerValue));
							}
						if (headerName != null) {
							if (headerName.equalsIgnoreCase("X-LASC")) {
								BellaTraGlobalStatics.LastAlarmStateChange = convertHTTPdate(headerValue); 
							}

							if (headerName.equalsIgnoreCase("X-LAC")) {
								try {
									// A value that isn't a number resets the count to 0.
									BellaTraGlobalStatics.LastAlarmCount = Integer.parseInt(headerValue);
								} catch (NumberFormatException e) {
									BellaTraGlobalStatics.LastAlarmCount = 0;
								}
							}

							if (headerName.equalsIgnoreCase("X-LAUC")) {
								try {
									BellaTraGlobalStatics.LastAlarmUpdateCount = Integer.parseInt(headerValue);
								} catch (NumberFormatException e) {
									BellaTraGlobalStatics.LastAlarmUpdateCount= 0;
								}
							}

							if (headerName.equalsIgnoreCase("X-LESC")) {
								BellaTraGlobalStatics.LastEventStateChange  = convertHTTPdate(headerValue); 
							}
							
						}
						
						i++;
					}
				}
				bips = new BufferedInputStream(urlConn.getInputStream(), 32768);

				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				if (bips != null) {
					long timedout = Calendar.getInstance().getTimeInMillis() + 30000; // 30s timeout
					int readlen;
					int totalLen = 0;
					while (true) {						
						// Each read continues at offset totalLen, so the chunks fill m_b end to
						// end. The loop stops at end of stream, after 30 s without data between
						// reads, or when m_b is full. Example: with a 1000-byte m_b, reads of 600
						// and then 400 reach 1000 and stop; any further body is not read.
						readlen = bips.read(BellaTraGlobalStatics.m_b, totalLen, BellaTraGlobalStatics.m_b.length - totalLen);
						if (readlen > 0) {
							totalLen += readlen;
							timedout = Calendar.getInstance().getTimeInMillis() + 30000; // 30s timeout
						}

						if ((readlen <= 0) || (retString.indexOf("[/datastart]") != - 1) || (timedout <= Calendar.getInstance().getTimeInMillis()) || (totalLen >= BellaTraGlobalStatics.m_b.length) ) {
							break;
						}						
					}
					if (totalLen > 0)
						BellaTraGlobalStatics.m_sb.append(new String(BellaTraGlobalStatics.m_b, "ISO-8859-1").substring(0, totalLen));

					bips.close();
					bips = null;

				}
				  
			} catch (IndexOutOfBoundsException e) {
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(e);
			} catch (EOFException eofex) {
				// An I/O failure flags a fresh logon, which CheckforLoginRequest runs before the
				// next isc or menu request, not before this method's retry.
				BellaTraGlobalStatics.m_request_login = true;
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(eofex);
			} catch (IOException ex) {
				BellaTraGlobalStatics.m_request_login = true;
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(ex);
			} catch (Exception e) {
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(e);
			}
			finally {
				if (urlConn != null)
					urlConn.disconnect();
			}
		} while((BellaTraGlobalStatics.m_sb.length() == 0) && (--retryCount > 0));

			// Empty when all three attempts failed or returned no body.
			return BellaTraGlobalStatics.m_sb.toString();
		}
	}

	/**
	 * Works like getIscRequest on the same /isc/ path, differing only in a 256 KB input buffer.
	 */
	public synchronized String getMenuRequest(String RequestName, JTagList jetlHeader) throws IOException {
		int retryCount	= 3;

		if(!BellaTraGlobalStatics.globalIsConnected) return "";
		CheckforLoginRequest();

		synchronized (syncObject) {
			try {
				url = new URL("http://" + HostName + "/isc/" + RequestName);
			} catch (MalformedURLException e) {
				showError(e);
			}
			
			do {
				try {
				urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setRequestProperty("Cookie", BellaTraGlobalStatics.globalTicket);
				urlConn.setRequestProperty("Authorization", "Basic "+ Base64.encodeToString((BellaTraGlobalStatics.getLoggedInDomain()+"\\"+BellaTraGlobalStatics.getLoggedInName()+":"+BellaTraGlobalStatics.getLoggedInPassword()).getBytes(), Base64.NO_WRAP));
				urlConn.setConnectTimeout(10 * 1000 ); // 10 sec timeout
				urlConn.setReadTimeout(30000);	// a read that gets nothing for 30 s fails
				urlConn.setDoInput(true);                        // Let the run-time system (RTS) know that we want input.
				urlConn.setRequestMethod("GET");
				urlConn.setDoOutput(false);                      // No POST.
				urlConn.setUseCaches(false);
				urlConn.connect();
				if (jetlHeader != null) {
					int i = 0;

					while (true) {
						String headerName = urlConn.getHeaderFieldKey(i);
						String headerValue = urlConn.getHeaderField(i);
						if (headerName == null && headerValue == null) {
							break;
						}
						if(jetlHeader != null)
							if (headerName == null) {
								jetlHeader.add(new JTagEntry("HTTPversion", headerValue));
							} else {
								jetlHeader.add(new JTagEntry(headerName, headerValue));
							}
						if (headerName != null) {
							if (headerName.equalsIgnoreCase("X-LASC")) {
								BellaTraGlobalStatics.LastAlarmStateChange = convertHTTPdate(headerValue); 
							}

							if (headerName.equalsIgnoreCase("X-LAC")) {
								try {
									BellaTraGlobalStatics.LastAlarmCount = Integer.parseInt(headerValue);
								} catch (NumberFormatException e) {
									BellaTraGlobalStatics.LastAlarmCount = 0;
								}
							}

							if (headerName.equalsIgnoreCase("X-LAUC")) {
								try {
									BellaTraGlobalStatics.LastAlarmUpdateCount = Integer.parseInt(headerValue);
								} catch (NumberFormatException e) {
									BellaTraGlobalStatics.LastAlarmUpdateCount= 0;
								}
							}

							if (headerName.equalsIgnoreCase("X-LESC")) {
								BellaTraGlobalStatics.LastEventStateChange  = convertHTTPdate(headerValue); 
							}
							
						}
						i++;
					}
				}				
				// A larger buffer than getIscRequest uses; the total is still capped by
				// m_b.length.
				bips = new BufferedInputStream(urlConn.getInputStream(), 262144);

				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				if (bips != null) {
					long timedout = Calendar.getInstance().getTimeInMillis() + 30000; // 30s timeout
					int readlen;
					int totalLen = 0;
					while (true) {						
						readlen = bips.read(BellaTraGlobalStatics.m_b, totalLen, BellaTraGlobalStatics.m_b.length - totalLen);
						if (readlen > 0) {
							totalLen += readlen;
							timedout = Calendar.getInstance().getTimeInMillis() + 30000; // 30s timeout
						}

						if ((readlen <= 0) || (retString.indexOf("[/datastart]") != - 1) || (timedout <= Calendar.getInstance().getTimeInMillis()) || (totalLen >= BellaTraGlobalStatics.m_b.length) ) {
							break;
						}						
					}
					if (totalLen > 0)
						BellaTraGlobalStatics.m_sb.append(new String(BellaTraGlobalStatics.m_b, "ISO-8859-1").substring(0, totalLen));
					bips.close();
					bips = null;

				}				  
				  
			} catch (IndexOutOfBoundsException e) {
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(e);
			} catch (EOFException eofex) {
				BellaTraGlobalStatics.m_request_login = true;
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(eofex);
			} catch (IOException ex) {
				BellaTraGlobalStatics.m_request_login = true;
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(ex);
			} catch (Exception e) {
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(e);
			}
			finally {
				if (urlConn != null)
					urlConn.disconnect();
			}
		} while((BellaTraGlobalStatics.m_sb.length() == 0) && (--retryCount > 0));

			return BellaTraGlobalStatics.m_sb.toString();
		}
	}

	/**
	 * Unlike the isc methods, this one skips the connected check and the logon, sends no cookie or
	 * Authorization header, sets no connect timeout and makes a single attempt. Failures yield "".
	 */
	public synchronized String getHtmlRequest(String RequestName, JTagList jetlHeader) throws IOException {
		synchronized (syncObject) {
			try {
				url = new URL("http://" + HostName + "/html/" + RequestName);
			} catch (MalformedURLException e) {
				showError(e);
			}
			try {
				urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setReadTimeout(30000);	// a read that gets nothing for 30 s fails
				urlConn.setDoInput(true);                        // Let the run-time system (RTS) know that we want input.
				urlConn.setRequestMethod("GET");
				urlConn.setDoOutput(false);                      // No POST.
				urlConn.setUseCaches(false);
				if (jetlHeader != null) {
					int i = 0;

					while (true) {
						// Asking for header fields connects implicitly, so headers can be read
						// before getInputStream.
						String headerName = urlConn.getHeaderFieldKey(i);
						String headerValue = urlConn.getHeaderField(i);
						if (headerName == null && headerValue == null)
							break;
						if (headerName == null) {
							jetlHeader.add(new JTagEntry("HTTPversion", headerValue));
						} else {
							jetlHeader.add(new JTagEntry(headerName, headerValue));
						}
						i++;
					}
				}
				bips = new BufferedInputStream(urlConn.getInputStream(), HTML_READBUFSIZE);

				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				if (bips != null) {
					// Set once and never renewed, so the 30 s limit counts from the start of
					// reading, checked each time a read returns.
					long timedout = Calendar.getInstance().getTimeInMillis() + 30000; // 30s timeout
					while (true) {						
						// Each chunk is read at offset 0 and appended at once, so the body size
						// isn't capped by m_b. Reading stops at end of stream or once
						// "[/datastart]" appears; the rest of the chunk holding the marker is
						// kept.
						int readlen = bips.read(BellaTraGlobalStatics.m_b, 0, BellaTraGlobalStatics.m_b.length);
						if (readlen > 0) {
							BellaTraGlobalStatics.m_sb.append(new String(BellaTraGlobalStatics.m_b, "ISO-8859-1").substring(0, readlen));
						}
						if ((readlen <= 0) || (BellaTraGlobalStatics.m_sb.indexOf("[/datastart]") != - 1) || (timedout <= Calendar.getInstance().getTimeInMillis()) ) {
							bips.close();
							bips = null;
							break;
						}						
					}
				}
			} catch (IndexOutOfBoundsException e) {
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(e);
			} catch (IOException e) {
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(e);
			} catch (Exception e) {
				BellaTraGlobalStatics.m_sb.delete(0, BellaTraGlobalStatics.m_sb.length());
				retString = "";
				showError(e);
			}
			finally {
				if (urlConn != null)
					urlConn.disconnect();
			}
		
			return BellaTraGlobalStatics.m_sb.toString();
		}	
	}

}
