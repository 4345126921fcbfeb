/*
 * Runs ServiceTask objects for one bound client on a background HandlerThread, exchanging
 * Messenger messages with it. The client must first send what=3 with replyTo set; until then start
 * requests are ignored. A what=0 request names a ServiceTask class in its bundle, which is built
 * by reflection, stored under a new id and announced back to the client as what=0. A what=2
 * message hands the Message in obj to the task with id arg1, and tasks reply through
 * forwardToClient as what=1.
 */
package com.solnotor.gezi.background.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import com.fenmero.lib_core.GSLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.ServiceTask;

public class CoreService extends Service {

    /**
     * Holds the latest task per class. A second task of the same class overwrites the entry, and
     * the weak reference alone keeps no task alive.
     */
    private static Map<Class, WeakReference<ServiceTask>> serviceRefsByClass = new HashMap<>();
    /**
     * Live tasks by id. The pre-incremented counter makes ids start at 1, so 0 never names a task,
     * which the what=2 case relies on.
     */
    private SparseArray<ServiceTask> services = new SparseArray<>();
    /**
     * Bumped before the class name is checked, so a failed start still uses up an id.
     */
    private int nextServiceId = 0;
    private Looper workerLooper;
    private Messenger serviceMessenger;

    /**
     * Set only by what=3 and cleared by what=4; while it is null, start requests and
     * forwardToClient do nothing.
     */
    private Messenger clientMessenger;
    private MessageHandler messageHandler;

    public CoreService() {

    }

    @Override
    public IBinder onBind(Intent intent) {

        // Built once on the first bind. Later binds get the same binder, so all requests share one
        // queue on one thread.
        if (serviceMessenger == null) {
            HandlerThread thread = new HandlerThread("CoreService_WorkerThread");
            thread.start();

            workerLooper = thread.getLooper();
            messageHandler = new MessageHandler(workerLooper);
            serviceMessenger = new Messenger(messageHandler);
        }

        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends only while a client is bound and the task is still registered. For task 3 the client
     * gets what=1, arg1=3 and the task's message in obj; a RemoteException is logged and the
     * message is lost.
     */
    public void forwardToClient(ServiceTask task, Message msg) {
        if (clientMessenger != null && task != null &&
                services.get(task.getTaskId()) != null) {
            try {
                // what = 1: message forwarded from a task to the client
                Message wraperMsg = Message.obtain(null, 1, task.getTaskId(),
                        0, msg);
                clientMessenger.send(wraperMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            GSLog.debug("msg", msg.toString());
            switch (msg.what) {

                //start service
                case 0:
                    if (clientMessenger != null) {
                        int taskId = ++nextServiceId;
                        String className = msg.getData().getString("message_bundle_name_service_class");
                        if (className != null) {
                            try {
                                Class taskBaseClass = ServiceTask.class;
                                Class serviceCls = Class.forName(className);

                                // Classes that are not ServiceTask types get no reply, and neither
                                // do the lookup or construction failures caught below; newInstance
                                // needs an accessible no-argument constructor.
                                if (taskBaseClass.isAssignableFrom(serviceCls)) {
                                    ServiceTask task = ServiceTask.class.cast(serviceCls.newInstance());
                                    if(task != null) {
                                        // onStart runs before the task is stored or given this
                                        // service and its id, so during onStart it is not yet
                                        // registered.
                                        task.onStart();
                                        services.put(taskId, task);
                                        serviceRefsByClass.put(serviceCls, new
                                                WeakReference<ServiceTask>(task));
                                        task.setService(CoreService.this);
                                        task.setTaskId(taskId);

                                        // what = 0: task created
                                        Message createdMsg = Message.obtain(null, 0);
                                        createdMsg.arg1 = taskId;
                                        // arg2 echoes the request's arg1 so the client can match
                                        // the reply. A request with arg1=7 that gets id 5 is
                                        // answered with arg1=5, arg2=7.
                                        createdMsg.arg2 = msg.arg1;
                                        try {
                                            clientMessenger.send(createdMsg);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                    break;

                //destroy service
                case 1:

                    // Only the map entry is dropped, so later what=2 messages and forwardToClient
                    // ignore this id; an unknown id is a no-op.
                    int taskId = msg.arg1;
                    if (services.get(taskId) != null) {
                        services.remove(taskId);
                    }
                    break;

                //forward message to a task
                case 2:
                    int targetTaskId = msg.arg1;
                    // Messages for id 0, for unknown ids or with a non-Message obj are dropped;
                    // onTaskMessage runs on the worker thread.
                    if (targetTaskId != 0) {
                        Object value = msg.obj;
                        ServiceTask task = services.get(targetTaskId);
                        if (value instanceof Message && task != null) {
                            task.onTaskMessage(Message.class.cast(value));
                        }
                    }
                    break;

                //bind client messenger
                case 3: {
                    // A later what=3 replaces the previous client.
                    Messenger messager = msg.replyTo;
                    if (messager != null) {
                        clientMessenger = messager;
                        // what = 2: client bound
                        Message msgBinded = Message.obtain(null, 2);
                        try {
                            clientMessenger.send(msgBinded);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                //unbind client messenger
                case 4: {
                    clientMessenger = null;
                    break;
                }
            }
        }
    }
}
