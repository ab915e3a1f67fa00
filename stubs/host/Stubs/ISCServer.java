// Stand-in for the plant's ISC server, which cannot be had. A plain HTTP/1.0 server
// on a loopback ServerSocket that writes its answers by hand, so header names stay as written
// (Set-Cookie, Server, Company). It serves the pages from the data files in its data folder
// (default stubs/isc), builds the database jar in memory from the four csf files, and keeps
// set_var, ack_alarms and set_timerex in memory. Times in the alarms, events, trends and comments
// files are seconds before the moment the server was created. Every request is logged.
package Stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The constructor zips the csf files into m_jar and indexes the variables under both their
 * lower-cased GUID and their name, then applies the values and timers files. start() must run
 * before getPort(), stop() or any request can work. run() hands each accepted connection to
 * serve(), which reads the request line and the Cookie and Authorization headers, logs the
 * request, and lets answer() route by path to the logon, the jar under /db/, or the /isc/ pages
 * that isc() builds as backslash-joined rows. The variables, timers and log are read and changed
 * under the server's lock, so a test can query them while connections are being served.
 */
public class ISCServer implements Runnable
{
	public static final String COMPANY = "Demo Plant Ltd";
	public static final String SERVER = "ISC2010:3";
	private static final String[] CSF = { "EnSys.Doc.csf", "EnSys.Var.csf", "EnSys.Part.csf", "EnSys.Pix.csf" };

	/** One logged request: page is the file name (login_user.aspx, get_var.aspx, ...) or "db". */
	public static class Request
	{
		public final String page, query, cookie, authorization;

		Request(String page, String query, String cookie, String authorization)
		{
			this.page = page;
			this.query = query;
			this.cookie = cookie;
			this.authorization = authorization;
		}
	}

	private static class Var
	{
		String guid, name, value;
		int flags;
	}

	private final File m_dir;
	private final int m_wantedPort;
	private final long m_now = System.currentTimeMillis() / 1000;
	private final byte[] m_jar;
	private final long m_jarCRC;
	private final Map<String, Var> m_vars = new LinkedHashMap<String, Var>();
	private final Map<String, List<long[]>> m_timers = new HashMap<String, List<long[]>>();
	private final List<Request> m_log = new ArrayList<Request>();
	private ServerSocket m_socket;

	public ISCServer(int port) throws IOException
	{
		this("stubs/isc", port);
	}

	public ISCServer(String dataFolder, int port) throws IOException
	{
		m_dir = new File(dataFolder);
		m_wantedPort = port;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		for (String name : CSF)
		{
			ZipEntry ze = new ZipEntry(name);
			ze.setTime(946684800000L);	// fixed, so length and CRC stay the same between runs
			zos.putNextEntry(ze);
			StringBuilder sb = new StringBuilder();
			for (String line : Files.readAllLines(new File(m_dir, name).toPath(), StandardCharsets.ISO_8859_1))
				if (line.length() > 0)
					sb.append(line).append("\r\n");
			zos.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
			zos.closeEntry();
		}
		zos.close();
		m_jar = bos.toByteArray();
		CRC32 crc = new CRC32();
		crc.update(m_jar);
		m_jarCRC = crc.getValue();

		for (String line : Files.readAllLines(new File(m_dir, "EnSys.Var.csf").toPath(), StandardCharsets.ISO_8859_1))
		{
			String[] f = line.split(";", -1);
			if (f.length < 2)
				continue;
			Var v = new Var();
			v.guid = f[0].toLowerCase();
			v.name = dec(f[1]);
			v.value = "0";
			m_vars.put(v.guid, v);
			m_vars.put(v.name.toLowerCase(), v);
		}
		for (String[] f : rows("values"))
		{
			Var v = find(f[0]);
			v.value = f[1];
			v.flags = Integer.parseInt(f[2]);
		}
		for (String[] f : rows("timers"))
			timer(f[0], f[1], f[2], true).add(new long[] { Long.parseLong(f[3]), Long.parseLong(f[4]) });
	}

	public synchronized void start() throws IOException
	{
		m_socket = new ServerSocket(m_wantedPort, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "ISCServer");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() throws IOException
	{
		m_socket.close();
	}

	public int getPort()
	{
		return m_socket.getLocalPort();
	}

	/** Length and CRC-32 of the database jar, as the logon's fileLen and fileCRC32 cookies give them. */
	public long getJarLength()
	{
		return m_jar.length;
	}

	public long getJarCRC32()
	{
		return m_jarCRC;
	}

	/** All requests so far, oldest first. */
	public synchronized List<Request> log()
	{
		return new ArrayList<Request>(m_log);
	}

	/** Number of requests to a page: "db", "login_user.aspx", "set_var.aspx" (".aspx" may be left out). */
	public synchronized int count(String page)
	{
		return queries(page).size();
	}

	/** The URL-decoded queries of the requests to a page, oldest first. */
	public synchronized List<String> queries(String page)
	{
		List<String> l = new ArrayList<String>();
		for (Request r : m_log)
			if (r.page.equalsIgnoreCase(page) || r.page.equalsIgnoreCase(page + ".aspx"))
				l.add(r.query);
		return l;
	}

	/** Value of a variable by name or {GUID}; NaN for no data ("?"). */
	public synchronized double value(String var)
	{
		String s = find(var).value;
		return s.equals("?") ? Double.NaN : Double.parseDouble(s);
	}

	public synchronized int flags(String var)
	{
		return find(var).flags;
	}

	/** Sets what get_var.aspx answers for a variable (value "?" = no data). */
	public synchronized void setVar(String var, String value, int flags)
	{
		Var v = find(var);
		v.value = value;
		v.flags = flags;
	}

	@Override
	public void run()
	{
		while (!m_socket.isClosed())
		{
			try
			{
				Socket s = m_socket.accept();
				Thread t = new Thread(() -> serve(s), "ISCServer connection");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
			}
		}
	}

	private void serve(Socket s)
	{
		try
		{
			InputStream in = s.getInputStream();
			String[] requestLine = readLine(in).split(" ");
			String cookie = null, authorization = null, line;
			while ((line = readLine(in)).length() > 0)
			{
				int c = line.indexOf(':');
				if (c < 0)
					continue;
				String name = line.substring(0, c).trim(), value = line.substring(c + 1).trim();
				if (name.equalsIgnoreCase("Cookie"))
					cookie = value;
				if (name.equalsIgnoreCase("Authorization"))
					authorization = value;
			}
			String target = requestLine.length > 1 ? requestLine[1] : "/";
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			String query = q < 0 ? "" : target.substring(q + 1);
			String page = path.startsWith("/db/") ? "db" : path.substring(path.lastIndexOf('/') + 1);
			synchronized (this)
			{
				m_log.add(new Request(page, dec(query), cookie, authorization));
			}
			answer(s.getOutputStream(), path, page, params(query));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			s.close();
		}
		catch (IOException e)
		{
		}
	}

	private void answer(OutputStream out, String path, String page, List<String[]> p) throws IOException
	{
		List<String> headers = new ArrayList<String>();
		if (path.equals("/html/login_user.aspx"))
		{
			String[] logon = new String(hex(param(p, "USER")), "CP1252").split(";", -1);
			for (String[] u : rows("users"))
			{
				if (logon.length == 3 && u[0].equalsIgnoreCase(logon[0]) && u[1].equals(logon[1]) && u[2].equalsIgnoreCase(logon[2]))
				{
					headers.add("Set-Cookie: RSID={" + UUID.randomUUID() + "}");
					headers.add("Set-Cookie: fileLen=" + m_jar.length);
					headers.add("Set-Cookie: fileCRC32=" + m_jarCRC);
					write(out, "200 OK", headers, "text/html", text("[datastart]" + u[3] + ";" + u[4] + ";" + u[5] + "[/datastart]"));
					return;
				}
			}
			write(out, "200 OK", headers, "text/html", text("<html><body>Logon refused</body></html>"));
		}
		else if (page.equals("db"))
		{
			for (String[] u : rows("users"))
			{
				if (path.equals("/db/" + u[3].replaceAll("[{}-]", "").toUpperCase() + ".jar"))
				{
					write(out, "200 OK", headers, "application/java-archive", m_jar);
					return;
				}
			}
			write(out, "404 Not Found", headers, "text/html", text("Not found"));
		}
		else if (path.startsWith("/isc/"))
		{
			if (page.equals("get_menu.aspx"))
			{
				headers.add("Server: " + SERVER);
				headers.add("Company: " + COMPANY);
			}
			write(out, "200 OK", headers, "text/html", text(isc(page, p)));
		}
		else
			write(out, "404 Not Found", headers, "text/html", text("Not found"));
	}

	private synchronized String isc(String page, List<String[]> p) throws IOException
	{
		List<String> rows = new ArrayList<String>();
		if (page.equals("get_magic.aspx"))
		{
			StringBuilder sb = new StringBuilder();
			for (String line : lines("magic"))
				sb.append(sb.length() > 0 ? "&" : "").append(line);
			rows.add(sb.toString());
		}
		else if (page.equals("get_menu.aspx") || page.equals("get_language.aspx") || page.equals("get_units.aspx"))
			rows.addAll(lines(page.substring(4, page.indexOf('.'))));
		else if (page.equals("get_var.aspx"))
		{
			for (String[] kv : p)
			{
				Var v = find(kv[0]);
				if (v != null)
					rows.add(kv[0] + ";" + v.value + ";" + v.flags);
			}
		}
		else if (page.equals("set_var.aspx"))
		{
			for (String[] kv : p)
			{
				Var v = find(kv[0]);
				if (v != null)
					v.value = kv[1].trim();
			}
		}
		else if (page.equals("ack_alarms.aspx"))
		{
			for (Var v : m_vars.values())
				v.flags &= ~0x48;
		}
		else if (page.equals("get_alarms.aspx"))
		{
			for (String[] f : rows("alarms"))
			{
				f[4] = "" + (m_now - Long.parseLong(f[4]));
				rows.add(String.join(";", f));
			}
		}
		else if (page.equals("get_events.aspx"))
		{
			long begin = number(param(p, "eventbegin"), Long.MIN_VALUE), end = number(param(p, "eventend"), Long.MAX_VALUE);
			for (String[] f : rows("events"))
			{
				long t = m_now - Long.parseLong(f[0]);
				if (t >= begin && t <= end)
					rows.add(t * 1000 + ";" + f[1] + ";" + f[2] + ";" + f[3]);
			}
		}
		else if (page.equals("get_trend.aspx"))
		{
			String guid = p.isEmpty() ? "" : p.get(0)[0];
			long begin = number(param(p, "trendbegin"), Long.MIN_VALUE), end = number(param(p, "trendend"), Long.MAX_VALUE);
			long oldest = m_now;
			String[] head = null, cur = null;
			for (String[] f : rows("trends"))
			{
				if (f[0].startsWith("{"))
				{
					cur = f[0].equalsIgnoreCase(guid) ? f : null;
					head = cur != null ? cur : head;
				}
				else if (cur != null)
				{
					long t = m_now - Long.parseLong(f[0]);
					oldest = Math.min(oldest, t);
					if (t >= begin && t <= end)
						rows.add(t + ";" + f[1]);
				}
			}
			if (head != null)
				rows.add(0, head[0] + ";" + head[1] + ";" + head[2] + ";0;" + oldest + ";" + head[3]);
		}
		else if (page.equals("get_timerex.aspx"))
		{
			String v = param(p, "VARIABLE"), n = param(p, "TIMEREX"), type = param(p, "TIMERTYPE");
			// The client reads the header's first two fields as numbers before it skips the row.
			rows.add(n + ";" + type + ";" + v);
			for (long[] e : timer(v, n, type, false))
				rows.add(e[0] + ";" + e[1]);
		}
		else if (page.equals("set_timerex.aspx"))
		{
			List<long[]> l = timer(param(p, "VARIABLE"), param(p, "TIMEREX"), param(p, "TIMERTYPE"), true);
			for (String[] kv : p)
			{
				if (!kv[0].startsWith("START"))
					continue;
				int i = Integer.parseInt(kv[0].substring(5));
				while (l.size() < i)
					l.add(new long[] { -1, -1 });
				l.get(i - 1)[0] = Long.parseLong(kv[1]);
				l.get(i - 1)[1] = Long.parseLong(param(p, "STOP" + i));
			}
		}
		else if (page.equals("get_usercomment.aspx"))
		{
			String guid = param(p, "guid");
			long begin = number(param(p, "begin"), Long.MIN_VALUE);
			for (String[] f : rows("comments"))
			{
				long t = m_now - Long.parseLong(f[2]);
				if (f[0].equalsIgnoreCase(guid) && t > begin)
					rows.add(f[1] + ";" + f[0] + ";" + t + ";" + f[3]);
			}
			rows.add(0, guid + ";" + rows.size());
		}
		return "[datastart]" + String.join("\\", rows) + "[/datastart]";
	}

	private Var find(String var)
	{
		return m_vars.get(var.trim().toLowerCase());
	}

	private List<long[]> timer(String guid, String n, String type, boolean create)
	{
		String key = guid.toLowerCase() + ";" + n.trim() + ";" + type.trim();
		List<long[]> l = m_timers.get(key);
		if (l == null)
		{
			l = new ArrayList<long[]>();
			if (create)
				m_timers.put(key, l);
		}
		return l;
	}

	/** The lines of a data file without blank lines and '#' comments. */
	private List<String> lines(String file) throws IOException
	{
		List<String> l = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(m_dir, file).toPath(), StandardCharsets.ISO_8859_1))
			if (line.trim().length() > 0 && !line.startsWith("#"))
				l.add(line.trim());
		return l;
	}

	private List<String[]> rows(String file) throws IOException
	{
		List<String[]> l = new ArrayList<String[]>();
		for (String line : lines(file))
			l.add(line.split(";", -1));
		return l;
	}

	private static List<String[]> params(String query)
	{
		List<String[]> l = new ArrayList<String[]>();
		for (String s : query.split("&"))
		{
			if (s.isEmpty())
				continue;
			int e = s.indexOf('=');
			l.add(new String[] { dec(e < 0 ? s : s.substring(0, e)), e < 0 ? "" : dec(s.substring(e + 1)) });
		}
		return l;
	}

	private static String param(List<String[]> p, String name)
	{
		for (String[] kv : p)
			if (kv[0].equalsIgnoreCase(name))
				return kv[1];
		return "";
	}

	private static long number(String s, long otherwise)
	{
		return s.isEmpty() ? otherwise : Long.parseLong(s.trim());
	}

	private static String dec(String s)
	{
		try
		{
			return URLDecoder.decode(s, "CP1252");
		}
		catch (Exception e)
		{
			return s;
		}
	}

	private static byte[] hex(String s)
	{
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static byte[] text(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	private static void write(OutputStream out, String status, List<String> headers, String type, byte[] body) throws IOException
	{
		StringBuilder sb = new StringBuilder("HTTP/1.0 " + status + "\r\n");
		for (String h : headers)
			sb.append(h).append("\r\n");
		sb.append("Content-Type: ").append(type).append("\r\n");
		sb.append("Content-Length: ").append(body.length).append("\r\n");
		sb.append("Connection: close\r\n\r\n");
		out.write(text(sb.toString()));
		out.write(body);
		out.flush();
	}
}
