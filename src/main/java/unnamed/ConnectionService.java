/*
 * Reports network changes over the service channel: ConnectionTask registers with
 * ConnectionReceiver when started and wraps each NetworkInfo in a what=0 Message for
 * dispatchToService, while ConnectionService logs the obj of each message it receives.
 */
package unnamed;

import android.net.NetworkInfo;
import android.os.Message;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.background.services.connectionservice.ConnectionReceiver;

public class ConnectionService extends BaseService
{
    @Override
    public void onMessage(Message msg)
    {
        if (msg != null && msg.obj != null) {
            GSLog.debug("message", msg.obj.toString());
        }
    }

    @Override
    public Class<?> getServiceClass()
    {
        return ConnectionTask.class;
    }

    public static class ConnectionTask extends ServiceTask implements ConnectionReceiver.ConnectionListener
    {

        @Override
        public void onStart()
        {
            ConnectionReceiver.register(this);
        }

        @Override
        public void onTaskMessage(Message msg) {

        }

        @Override
        public void onConnectionChanged(NetworkInfo network)
        {
            // The message only leaves once setService has attached a CoreService; before that
            // dispatchToService returns false.
            dispatchToService(Message.obtain(null, 0, 0, 0, network));
        }
    }
}
