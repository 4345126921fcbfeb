/*
 * Base for a task run inside CoreService: setService and setTaskId attach it, and
 * dispatchToService hands messages to CoreService.forwardToClient, returning false before a
 * service is set.
 */
package unnamed;

import android.os.Message;

import com.solnotor.gezi.background.core.CoreService;

public abstract class ServiceTask
{
    private int taskId;
    private CoreService service;

    public abstract void onStart();
    public abstract void onTaskMessage(Message msg);

    public final void setService(CoreService service)
    {
        this.service = service;
    }

    public final int getTaskId()
    {
        return taskId;
    }

    public final void setTaskId(int id)
    {
        taskId = id;
    }

    public final boolean dispatchToService(Message msg)
    {
        if (service != null) {
            service.forwardToClient(this, msg);
            return true;
        }
        return false;
    }
}
