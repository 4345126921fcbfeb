/*
 * Holds the fixed set of HTTP headers that HttpClientProvider's interceptor stamps onto every
 * request. getInstance builds the singleton with app identity headers and then seals it, so later
 * putHeader calls have no effect. applyHeaders walks the headers through a visitor.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HeaderManager {
    private Map<String, String> headers;
    private static HeaderManager instance;
    /**
     * Set once the initial headers are filled; while true, putHeader ignores its input.
     */
    private boolean ready = false;

    public static HeaderManager getInstance() {
        synchronized (HeaderManager.class) {
            if(instance == null) {
                instance = new HeaderManager();
                instance.putHeader("User-Agent", AppConfig.USER_AGENT);
                instance.putHeader("Accept", "*/*");
                instance.putHeader("pkg", AppSettings.PACKAGE_NAME);
                instance.putHeader("ver", AppSettings.VERSION_NAME);
                instance.putHeader("Version-Code", AppSettings.VERSION_CODE + "");
                // The channel is read from ChannelHelper on first access and stays fixed from then
                // on.
                instance.putHeader("channel", ChannelHelper.getInstance().getChannel());
                instance.ready = true;
            }
        }
        return instance;
    }
    public void putHeader(String name, String value) {
        if(headers == null) {
            headers = new HashMap<>();
        }
        if(!ready) {
            headers.put(name, value);
        }
    }

    public void applyHeaders(HeaderVisitor visitor) {
        // A null visitor does nothing.
        if(visitor != null && headers != null) {
            Set<String> names = headers.keySet();
            for(String name : names) {
                visitor.visit(name, headers.get(name));
            }
        }
    }

    public  Map<String, String> copyHeaders() {
        return new HashMap<>(headers);
    }
    public interface HeaderVisitor {
        void visit(String name, String value);
    }
}
