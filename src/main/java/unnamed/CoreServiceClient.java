/*
 * Client side of a Messenger protocol with CoreService. bindService connects and sends a what=3
 * message carrying the reply messenger. sendRequest asks for a BaseService's task class by name
 * under a local id. IncomingHandler moves an acknowledged service to activeRequests under the
 * remote id, passes later payloads to it, and re-registers all services on reconnect.
 * registerServices tracks local ids in pendingIds until acknowledgeRequest moves them to
 * acknowledgedIds.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.background.core.CoreService;

import java.util.ArrayList;
import java.util.List;

public class CoreServiceClient
{
    /**
     * Pre-incremented, so the first id is 1 and 0 can mean that nothing was sent.
     */
    int requestCounter = 0;
    Messenger remoteMessenger;

    /**
     * Keyed by local id until acknowledged; activeRequests is keyed by the id the remote side
     * returns.
     */
    SparseArray<BaseService> pendingRequests = new SparseArray<>();
    SparseArray<BaseService> activeRequests = new SparseArray<>();

    List<Integer> acknowledgedIds = new ArrayList<>();
    List<Integer> pendingIds = new ArrayList<>();

    /**
     * Handler() binds to the looper of the thread that constructs this client, so construction
     * needs a looper thread and replies are handled there.
     */
    Messenger replyMessenger = new Messenger(new IncomingHandler());

    public int sendRequest(BaseService svc)
    {
        if (svc == null) {
            return 0;
        }

        Class<?> clazz = svc.getServiceClass();
        if (clazz == null) {
            return 0;
        }

        int curIndex = ++requestCounter;
        pendingRequests.put(curIndex, svc);

        Message msg = Message.obtain(null, 0, curIndex, 0);
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putString("message_bundle_name_service_class", clazz.getName());
        msg.setData(bundle);
        // With no remote messenger the message is dropped, yet the request stays in
        // pendingRequests and its id is still returned.
        sendMessage(msg);

        return curIndex;
    }

    class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            GSLog.debug("msg", msg.toString());
            switch (msg.what)
            {
                case 0:
                {
                    // arg1 carries the remote id and arg2 the local one: local 3 acknowledged as
                    // 17 leaves activeRequests[17] holding the service and sets its request id to
                    // 17.
                    int activeId = msg.arg1;
                    int pendingId = msg.arg2;
                    BaseService svc = pendingRequests.get(pendingId);
                    if (svc != null)
                    {
                        GSLog.debug("client", svc.getServiceClass().getName());
                        pendingRequests.remove(pendingId);
                        activeRequests.put(activeId, svc);
                        svc.setRequestId(activeId);
                        svc.setOwner(CoreServiceClient.this);
                        acknowledgeRequest(pendingId, activeId, svc);
                    }
                    break;
                }
                case 1:
                {
                    int activeId = msg.arg1;
                    BaseService svc = activeRequests.get(activeId);
                    // Only a nested Message in obj is delivered; other payloads are ignored.
                    if (svc != null && msg.obj != null && msg.obj instanceof Message)
                        svc.onMessage((Message) msg.obj);

                    break;
                }
                case 2:
                    onReconnect();
                    break;
            }

        }
    }

    private boolean sendMessage(Message msg)
    {
        if (remoteMessenger != null)
        {
            try {
                // replyTo lets the service answer into IncomingHandler. Every path returns false.
                msg.replyTo = replyMessenger;
                remoteMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void bindService(Context context)
    {
        Intent serviceIntent = new Intent(context, CoreService.class);
        boolean bindSuccess = context.bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    remoteMessenger = new Messenger(service);
                    Message msg = Message.obtain(null, 3);
                    msg.replyTo = replyMessenger;
                    try {
                        remoteMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later sends are dropped until a new connection sets the messenger again.
                remoteMessenger = null;
            }
        }, Context.BIND_AUTO_CREATE);

        if (!bindSuccess) {
            GSLog.debug("bindService", "failed");
        }
    }

    public void registerServices()
    {
        ServiceRegistry.forEachService(new ServiceRegistry.ServiceCallback() {
            @Override
            public void accept(BaseService service) {
                if (service != null) {
                    // A service whose task class is null adds id 0 here.
                    pendingIds.add(sendRequest(service));
                }
            }
        });
    }

    protected void onReconnect()
    {
        registerServices();
    }

    protected void acknowledgeRequest(int pendingId, int activeId, BaseService svc)
    {
        if (pendingIds.contains(pendingId))
        {
            // Boxing selects List.remove(Object); a bare int would remove by index. Only ids
            // recorded by registerServices are moved.
            pendingIds.remove((Integer) pendingId);
            acknowledgedIds.add(activeId);
        }
    }
}
