/*
 * Android service that clients bind to in order to get the running instance. Through it, ReadDB
 * downloads the four database files named in the method into dbEntry objects.
 */
package Service;

import BellaTra.BellaTraGlobalStatics;

import Miscellaneous.dbEntry;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

public class SCADAClientService extends Service {

    /**
     * Class for clients to access.
     */
    public class ScadaBinder extends Binder {
        public SCADAClientService getService() {
            return SCADAClientService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;                        //START_STICKY
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_Binder;
    }

    private final IBinder m_Binder = new ScadaBinder();
    private db_reader m_jec = null;

    /**
     * Returns true only when db_reader reports a full read of /db/<uuidString>.jar; each call
     * replaces m_jec.
     */
    public boolean ReadDB(String uuidString) {
        ArrayList<dbEntry> docList = new ArrayList<dbEntry>();
        docList.add(new dbEntry("EnSys.Doc.csf", 0));
        docList.add(new dbEntry("EnSys.Var.csf", 1));
        docList.add(new dbEntry("EnSys.Part.csf", 2));
        docList.add(new dbEntry("EnSys.Pix.csf", 3));

        m_jec = new db_reader(BellaTraGlobalStatics.getServer());
        return m_jec.getDbRequest(docList, uuidString);
    }
}
