package unnamed;

import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * JSON工具类
 */
public class JsonUtils {

    private static xy gson = new xy();

    public static <T> T fromJson(String json, Type type) throws JsonSyntaxException {
        return gson.a(json, type);
    }
}
