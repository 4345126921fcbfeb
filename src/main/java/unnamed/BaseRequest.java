package unnamed;

import android.content.Context;

/**
 * Base class for requests.
 *
 * @param <T> object type.
 */
public abstract class BaseRequest<T> {

    public BaseRequest(Context context) {
    }

    /**
     * onCached may come before onSuccess, with a value fetched earlier.
     */
    public interface RequestCallback<T> {
        public void onSuccess(T data);

        public void onFailure(Throwable t);

        public void onCached(T cache);
    }
}
