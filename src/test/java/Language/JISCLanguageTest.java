/*
 * Checks that JISCLanguage falls back to the short name "en" and id 0 when the only language row
 * has an id that is not a number. The test copies the plant into a temporary folder, replaces its
 * language file, starts an ISCServer on that folder and points BellaTraGlobalStatics at it before
 * it constructs the language.
 */
package Language;

import static org.junit.Assert.assertEquals;

import BellaTra.BellaTraGlobalStatics;

import Stubs.ISCServer;

import dk.quarevan.scadaclient.PlantHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JISCLanguageTest
{
	@Rule
	public TemporaryFolder m_plant = new TemporaryFolder();

	/** A language row whose id is not a number leaves the defaults. */
	@Test
	public void badIdKeepsDefaults() throws Exception
	{
		PlantHarness.copyPlant(m_plant.getRoot());
		// Files.write with no open options truncates the copied language file, so only the row
		// "x;da" remains, and its first field cannot be parsed as an id.
		Files.write(new File(m_plant.getRoot(), "language").toPath(), Arrays.asList("x;da"), StandardCharsets.ISO_8859_1);
		ISCServer server = new ISCServer(m_plant.getRoot().getPath(), 0);
		server.start();
		BellaTraGlobalStatics.setServer("127.0.0.1:" + server.getPort());
		// These statics are shared by the whole process, so the finally block clears
		// globalIsConnected again and stops the server even when an assertion fails.
		BellaTraGlobalStatics.globalIsConnected = true;
		BellaTraGlobalStatics.m_request_login = false;
		try
		{
			JISCLanguage l = new JISCLanguage(true);
			assertEquals("en", l.getShortName());
			assertEquals(0, l.getID());
		}
		finally
		{
			BellaTraGlobalStatics.globalIsConnected = false;
			server.stop();
		}
	}
}
