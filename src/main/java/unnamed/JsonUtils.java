/*
 * Parses JSON text into an object of any given type through one shared Gson, passing syntax errors
 * to the caller.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * JSON工具类
 */
public class JsonUtils {

    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) throws JsonSyntaxException {
        return gson.fromJson(json, type);
    }
}
