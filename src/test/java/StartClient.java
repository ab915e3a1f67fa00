import dk.quarevan.scadaclient.PlantHarness;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the plant's server stand-in and the activity under Robolectric; a phonebook
 * entry is stored and selected through the dialogs, one frame is drawn with the GL stand-in, and
 * what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartClient
{
	@Test
	public void start() throws Exception
	{
		PlantHarness h = new PlantHarness();
		try
		{
			h.start();
			// As on a device the surface is sized before the logon.
			h.frame();
			System.out.println("Phonebook: " + h.phonebook().getWindow().getAttributes().getTitle());
			h.createEntry("Plant", "operator", "plant1", "PLANT", true);
			ListView lv = h.phonebookList();
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
			{
				android.view.View row = lv.getAdapter().getView(i, null, lv);
				System.out.println("  entry: " + ((TextView) row.findViewById(dk.quarevan.scadaclient.R.id.phonebookentryname)).getText()
						+ "  " + ((TextView) row.findViewById(dk.quarevan.scadaclient.R.id.phonebookdns)).getText());
			}
			h.tapEntry(0);
			PlantHarness.waitFor(() -> h.activity.getTitle().toString().contains("["));
			Thread.sleep(2500);
			h.frame();
			System.out.println("Title: " + h.activity.getTitle());
			System.out.println("Texts drawn:\n" + h.texts());
			System.out.println("GL draws: " + h.gl.m_drawn.size());
		}
		finally
		{
			h.close();
		}
	}
}
