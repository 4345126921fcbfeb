/*
 * Base for a client-side service: subclasses name the ServiceTask class to start remotely and
 * handle its messages, while CoreServiceClient sets the request id and owner once the request is
 * acknowledged.
 */
package unnamed;

import android.os.Message;

public abstract class BaseService
{
    private int requestId = 0;
    private CoreServiceClient owner;

    public abstract Class<?> getServiceClass();
    public abstract void onMessage(Message msg);

    public final void setOwner(CoreServiceClient owner)
    {
        this.owner = owner;
    }

    public final void setRequestId(int requestId)
    {
        this.requestId = requestId;
    }
}
