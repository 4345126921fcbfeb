/*
 * Holds lazily created services by key. The static block registers three factories. getService
 * returns each factory's cached instance, so repeated lookups and forEachService share the same
 * objects. forEachService visits them in HashMap order, which is unspecified.
 */
package unnamed;

import java.util.HashMap;
import java.util.Set;

public class ServiceRegistry
{
    public interface ServiceCallback
    {
        void accept(BaseService service);
    }

    private static final HashMap<String, ServiceFactory<?>> services = new HashMap<>();

    static
    {
        registerService("connection_service", new ServiceFactory<ConnectionService>()
        {
            @Override
            public ConnectionService create()
            {
                return new ConnectionService();
            }
        });
        registerService("push_service", new ServiceFactory<PushMessageHandler>() {
            @Override
            public PushMessageHandler create() {
                return new PushMessageHandler();
            }
        });
        registerService("patch_service", new ServiceFactory<PatchManager>() {
            @Override
            public PatchManager create() {
                return new PatchManager();
            }
        });
    }

    private static <T extends BaseService> void registerService(String key, ServiceFactory<T> creator)
    {
        services.put(key, creator);
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseService> T getService(String key)
    {
        // Unknown keys give null; the unchecked cast means that asking for the wrong type fails
        // with ClassCastException at the caller's assignment.
        ServiceFactory<T> creator = (ServiceFactory<T>) services.get(key);
        return creator == null ? null : creator.get();
    }

    static void forEachService(ServiceCallback callback)
    {
        if (callback == null) return;

        Set<String> keys = services.keySet();
        for (String key : keys) {
            BaseService service = getService(key);
            if (service != null) {
                callback.accept(service);
            }
        }
    }

    static abstract class ServiceFactory<T extends BaseService>
    {
        private T instance;

        public abstract T create();

        /**
         * Synchronizing on the factory makes create run once per factory; a null result is retried
         * on the next call.
         */
        public final T get()
        {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
            return instance;
        }
    }

}
