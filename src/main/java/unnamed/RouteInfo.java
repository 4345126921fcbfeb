/*
 * Parses a JSON route description into a scheme URL, an error URL and a string map of parameters.
 * parse catches every exception, prints it and returns the route as far as it was filled, with
 * absent keys left null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RouteInfo {
    private String schemeUrl;
    private String onErrorUrl;
    private Map<String, String> parameters;

    protected RouteInfo() {
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public String getOnErrorUrl() {
        return onErrorUrl;
    }

    /**
     * Returns the stored map itself, or null when the JSON had no parameters key.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    public static RouteInfo parse(String raw) {
        RouteInfo route = new RouteInfo();
        try {
            JSONObject jData = new JSONObject(raw);

            if (jData.has("schemeURL"))
                route.schemeUrl = jData.getString("schemeURL");

            if (jData.has("onerrorURL"))
                route.onErrorUrl = jData.getString("onerrorURL");

            if (jData.has("parameters")) {
                // Filled locally and stored only after every key is copied, so a failure midway
                // leaves parameters null while the URLs read earlier stay set.
                Map<String, String> parameters = new HashMap<>();
                JSONObject jParam = jData.getJSONObject("parameters");
                Iterator<String> keys = jParam.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    parameters.put(key, jParam.getString(key));
                }
                route.parameters = parameters;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return route;
    }

    @Override
    public String toString() {
        return "Route{" +
                "routeUri='" + schemeUrl + '\'' +
                ", onError='" + onErrorUrl + '\'' +
                ", parameters=" + parameters +
                '}';
    }
}
