/*
 * Checks that SCADAClientService is registered and can be bound once a PlantHarness has logged on.
 * It also checks that ReadDB fetches the jar of a known user id with one more db request on the
 * server, and returns false for an id the server does not have.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.quarevan.scadaclient.PlantHarness;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCADAClientServiceTest
{
	// J16: the registered service, bound after a logon, reads the user's jar; a jar the server lacks gives false
	@Test
	public void readDB() throws Exception
	{
		PlantHarness h = new PlantHarness();
		try
		{
			h.logOn();
			// PackageManager.getServiceInfo throws NameNotFoundException for a component missing
			// from the manifest, so this line fails the test unless the service is declared.
			h.activity.getPackageManager().getServiceInfo(new ComponentName(h.activity, SCADAClientService.class), 0);
			Intent i = new Intent(h.activity, SCADAClientService.class);
			SCADAClientService s = ((SCADAClientService.ScadaBinder) Robolectric.buildService(SCADAClientService.class, i).create().bind().get().onBind(i)).getService();
			// The db count is taken before the call, so the assertion asks for exactly one more
			// request whatever logOn already fetched.
			int jars = h.server.count("db");
			assertTrue(s.ReadDB("40000000000000000000000000000001"));
			assertEquals(jars + 1, h.server.count("db"));
			assertFalse(s.ReadDB("40000000000000000000000000000009"));
		}
		finally
		{
			h.close();
		}
	}
}
