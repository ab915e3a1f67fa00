/*
 * Drives logon and plant loading through a PlantHarness, a fresh one built before each test and
 * closed after it. Each test starts the activity with its phonebook, creates and taps entries, and
 * answers the sidpw password dialog when no password is saved. It then checks the ISCServer
 * request log, the toast, the activity title and the values left in BellaTraGlobalStatics. Tests
 * that need changed plant data copy the plant into the TemporaryFolder, edit the copy and call
 * serve before start or logOn.
 */
package dk.quarevan.scadaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import BellaTra.BellaTraEngine;
import BellaTra.BellaTraGlobalStatics;

import Interface.sidpw;

import Stubs.ISCServer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J3 log on and J4 load the plant, through the phonebook, the password dialog and the progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class LogonJobsTest
{
	private PlantHarness h;

	/**
	 * JUnit gives each test its own folder and deletes it afterwards, so an edited plant file
	 * never reaches another test.
	 */
	@Rule
	public TemporaryFolder m_plant = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		h = new PlantHarness();
	}

	@After
	public void tearDown() throws Exception
	{
		h.close();
	}

	/**
	 * Every dialog Robolectric recorded as shown is checked, not only the latest, so a sidpw still
	 * open behind another dialog counts as asked.
	 */
	private boolean asked()
	{
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof sidpw && d.isShowing()) return true;
		return false;
	}

	/**
	 * Fails unless the latest dialog is a sidpw. It types the password, clicks the given button
	 * id, and calls idle before the caller asserts anything.
	 */
	private void answer(String password, int button)
	{
		Dialog d = PlantHarness.latestDialog();
		assertTrue(d instanceof sidpw);
		((EditText) d.findViewById(R.id.login_password)).setText(password);
		d.findViewById(button).performClick();
		PlantHarness.idle();
	}

	@Test
	public void savedPasswordLogsOnWithTheCookiesOfLoginUser() throws Exception
	{
		h.logOn();
		assertFalse(asked());
		// The entry from logOn logs on without a dialog and with exactly one login_user request.
		assertEquals(1, h.server.count("login_user"));
		assertEquals(UUID.fromString("40000000-0000-0000-0000-000000000001"), BellaTraGlobalStatics.globalUserUID);
		assertEquals(h.server.getJarLength(), BellaTraGlobalStatics.globalfileLen);
		assertEquals(h.server.getJarCRC32(), BellaTraGlobalStatics.globalfileCRC32);
		String ticket = BellaTraGlobalStatics.globalTicket;
		// The cookie must be RSID= followed by 36 characters of lower-case hex digits and dashes,
		// the length of a UUID in text.
		assertTrue(ticket, ticket.matches("RSID=[0-9a-f-]{36}") && !ticket.equals("RSID=00000000-0000-0000-0000-000000000000"));
		List<ISCServer.Request> later = h.server.log();
		// The first request must be login_user. Every request after it must carry the ticket as
		// its cookie and the entry's domain, user and password as Basic authorization.
		assertEquals("login_user.aspx", later.remove(0).page);
		assertTrue(later.size() > 2);
		// In Java source, "PLANT\\operator:plant1" is the text PLANT\operator:plant1, which is
		// encoded without line breaks as the header expects.
		String auth = "Basic " + Base64.encodeToString("PLANT\\operator:plant1".getBytes(), Base64.NO_WRAP);
		for (ISCServer.Request r : later)
			assertEquals(r.page, Arrays.asList(ticket, auth), Arrays.asList(r.cookie, r.authorization));
	}

	@Test
	public void passwordDialogCancelAndRefusedLogon() throws Exception
	{
		h.start();
		// An empty password that is not saved makes the tap open the password dialog.
		h.createEntry("Guest", "guest", "", "PLANT", false);
		h.tapEntry(0);
		// A wrong password gives the toast, the phonebook again, one login_user request and no
		// engine.
		answer("wrong", R.id.button_login);
		PlantHarness.waitFor(() -> h.phonebook().isShowing());
		assertEquals("Unknown user, domain, server or invalid password", ShadowToast.getTextOfLatestToast());
		assertEquals(1, h.server.count("login_user"));
		assertNull(BellaTraGlobalStatics.getEngine());
		// Item 0 of the entry's long-press menu also has to lead to a sidpw, because answer
		// asserts one.
		h.longPressEntry(0, 0);
		answer("guest1", R.id.button_cancel);
		// Cancel must send nothing. The sleep and idle let any late request arrive before the log
		// is checked to hold only the one refused login_user.
		Thread.sleep(300);
		PlantHarness.idle();
		assertFalse(asked());
		assertEquals(1, h.server.log().size());
		assertNull(BellaTraGlobalStatics.getEngine());
		// A fresh start and the right password then load the plant, and the second user's UID is
		// recorded.
		h.start();
		h.tapEntry(0);
		answer("guest1", R.id.button_login);
		PlantHarness.waitFor(() -> h.activity.getTitle().toString().contains("[Overview]"));
		assertEquals(UUID.fromString("40000000-0000-0000-0000-000000000002"), BellaTraGlobalStatics.globalUserUID);
	}

	/** J3: a reply whose three identifiers are empty is a refused logon: the toast, the phonebook again, no engine. */
	@Test
	public void logonWithoutIdentifiersIsRefused() throws Exception
	{
		PlantHarness.copyPlant(m_plant.getRoot());
		// APPEND adds the row after the copied users file. The leading newline keeps the row off
		// the file's last line, and its three {} fields are the empty identifiers.
		Files.write(new File(m_plant.getRoot(), "users").toPath(), "\nnobody;none;PLANT;{};{};{}\n".getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
		h.serve(m_plant.getRoot());
		h.start();
		// The password is saved, so no dialog appears and the refusal comes from the server's
		// reply alone.
		h.createEntry("Nobody", "nobody", "none", "PLANT", true);
		h.tapEntry(0);
		PlantHarness.waitFor(() -> h.phonebook().isShowing());
		assertEquals("Unknown user, domain, server or invalid password", ShadowToast.getTextOfLatestToast());
		assertEquals(1, h.server.count("login_user"));
		assertNull(BellaTraGlobalStatics.getEngine());
	}

	@Test
	public void logonLoadsThePlantOnceAndShowsTheInitialPicture() throws Exception
	{
		h.start();
		h.createEntry("Plant", "operator", "plant1", "PLANT", true);
		ListView lv = h.phonebookList();
		// The item is clicked directly and m_ProgressDialog is read straight after it, so the
		// watcher is attached while loading runs. texts therefore starts with the message already
		// set.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getAdapter().getItemId(0));
		ProgressDialog pd = BellaTraGlobalStatics.m_ProgressDialog;
		TextView message = (TextView) pd.findViewById(android.R.id.custom).findViewById(android.R.id.message);
		List<String> texts = new ArrayList<String>(Arrays.asList(message.getText().toString()));
		// Each later change of the message is appended, so texts.get(0) is the first message and
		// the last element is the last one.
		message.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { texts.add(s.toString()); }
		});
		PlantHarness.waitFor(() -> h.activity.getTitle().toString().contains("["));
		assertEquals("SCADA Client [Overview]", h.activity.getTitle().toString());
		assertEquals("Overview", BellaTraGlobalStatics.getEngine().getDocList().getActiveDocument().getName());
		assertEquals("Loading...\r\n" + h.host() + " [operator/PLANT]", texts.get(0));
		assertEquals("Reading language/units", texts.get(texts.size() - 1));
		assertFalse(pd.isShowing());
		// The first load fetches the jar with one db request.
		assertEquals(1, h.server.count("db"));
		BellaTraEngine first = BellaTraGlobalStatics.getEngine();
		// A second logon builds a new engine, yet the db count stays at 1, so the jar is not
		// fetched again.
		h.start();
		h.tapEntry(0);
		PlantHarness.waitFor(() -> h.activity.getTitle().toString().contains("["));
		assertTrue(BellaTraGlobalStatics.getEngine() != first);
		assertEquals(1, h.server.count("db"));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < BellaTraGlobalStatics.getEngine().getDocList().getDocCount(); i++)
			names.add(BellaTraGlobalStatics.getEngine().getDocList().getDoc(i).getName());
		assertEquals(Arrays.asList("Overview", "Boiler", "Ventilation", "Service"), names);
	}

	/** J4: a variable row whose first field is padded with spaces does not stop the download; the picture shows its values. */
	@Test
	public void paddedVariableRowLoads() throws Exception
	{
		// copyPlant returns the folder it copied into, so the variable file is edited inside the
		// temporary copy.
		Path var = new File(PlantHarness.copyPlant(m_plant.getRoot()), "EnSys.Var.csf").toPath();
		List<String> rows = new ArrayList<String>(Files.readAllLines(var, StandardCharsets.ISO_8859_1));
		// The new row takes the first row from its first ';' onward, with OutdoorTemp renamed
		// Spare. It puts a new id in front, padded by one space on each side.
		rows.add(" {20000000-0000-0000-0000-000000000099} " + rows.get(0).substring(rows.get(0).indexOf(';')).replace("OutdoorTemp", "Spare"));
		Files.write(var, rows, StandardCharsets.ISO_8859_1);
		h.serve(m_plant.getRoot());
		h.logOn();
		// Frames are drawn until the Overview shows 4.5 °C, so the test fails by timeout if the
		// padded row stops the load.
		PlantHarness.waitFor(() ->
		{
			h.frame();
			return h.texts().contains("4.5 °C");
		});
	}
}
