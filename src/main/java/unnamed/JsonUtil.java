/*
 * Builds the shared Gson used for JSON conversion and supplies its adapters. One adapter turns
 * ObjectMap into a flat object of mixed values. Another does the same for StringMap with string
 * values only. A third stores org.json JSONObject values as JSON strings. The map adapters write a
 * single object, but readMap accepts an array of objects, merging their pairs into one map.
 * readStringMap accepts either a flat object or an array of single-pair objects.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private JsonUtil() {}

    private static Gson gson;
    /**
     * Builds the Gson once. The synchronized block has a second null check, so callers racing on
     * first use do not each install their own instance. The date format is set to the FULL style
     * for both date and time.
     */
    public static Gson getGson() {
        if (gson == null) {
            synchronized (JsonUtil.class) {
                if (gson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(JSONObject.class, new JSONObjectAdapter());
                    builder.registerTypeAdapter(ObjectMap.class, new MapAdapter());
                    builder.registerTypeAdapter(StringMap.class, new StringMapAdapter());
                    builder.setDateFormat(DateFormat.FULL, DateFormat.FULL); // 初始化时间类型变量
                    gson = builder.create();
                }
            }
        }
        return gson;
    }

    /**
     * An insertion-ordered, string-keyed map with loosely typed values. The map is created on the
     * first put, so getValues returns null until then. Putting an existing key replaces its value
     * in place.
     */
    public static class ObjectMap {
        private Map<String, Object> values;

        public <T> void put(String key, T value) {
            if (values == null) {
                values = new LinkedHashMap<String, Object>();
            }
            values.put(key, value);
        }

        public Map<String, Object> getValues() {
            return values;
        }

        /**
         * Marker that readMap stores for a JSON null, so the key stays present in the map.
         */
        public static class NullValue {

        }

    }

    /**
     * Writes an ObjectMap as one JSON object. Reads it back from an array of objects, as readMap
     * describes.
     */
    public static class MapAdapter extends TypeAdapter<ObjectMap> {

        @Override
        public void write(JsonWriter out, ObjectMap map) throws IOException {
            writeMap(out, map);
        }

        @Override
        public ObjectMap read(JsonReader in) throws IOException {
            return readMap(in);
        }

        /**
         * A null ObjectMap writes JSON null, while an ObjectMap that was never filled writes an
         * empty object. Every value must be non-null, because value.getClass() is called on it.
         */
        public void writeMap(JsonWriter out, ObjectMap data) throws IOException {
            if (data == null) {
                out.nullValue();
                return;
            }

            Map<String, Object> map = data.getValues();
            if (map == null) {
                out.beginObject().endObject();
                return;
            }

            // Keys are written in insertion order because ObjectMap stores them in a
            // LinkedHashMap.
            Iterator<String> nameItor = map.keySet().iterator();
            out.beginObject();
            while (nameItor.hasNext()) {
                String key = nameItor.next();
                Object value = map.get(key);
                out.name(key);

                Class numberClz = Number.class;
                Class clz = value.getClass();
                // Any Number subclass is written as a JSON number, e.g. a Long 3 as 3 and a Double
                // 1.5 as 1.5.
                if (numberClz.isAssignableFrom(clz)) {
                    out.value((Number) value);

                } else if (clz == String.class) {
                    out.value((String) value);

                } else if (clz == int.class || clz == short.class || clz == long.class) {
                    out.value(((Long) value).longValue());

                } else if (clz == float.class || clz == double.class) {
                    out.value(((Double) value).doubleValue());

                } else if (clz == boolean.class || clz == Boolean.class) {
                    out.value(((Boolean) value).booleanValue());

                } else {
                    // Any other value, such as a List of 1 and 2, is written as a JSON string of
                    // its toString() text, here "[1, 2]".
                    out.value(value.toString());
                }

            } // while

            out.endObject();
        }

        /**
         * Only input starting with an array of objects, such as [{"a":1},{"b":"x"}], produces an
         * ObjectMap; nested arrays and objects among the values are skipped. Any other leading
         * token returns null.
         */
        public ObjectMap readMap(JsonReader in) throws IOException {
            ObjectMap data = null;

            // peek does not consume, so a non-array start leaves the reader where it was.
            JsonToken token = in.peek();
            if (token == JsonToken.BEGIN_ARRAY) {
                data = new ObjectMap();

                // Every object in the array is merged into the same ObjectMap, so a later
                // duplicate key replaces an earlier one. For example, [{"a":1},{"a":2}] gives a=2.
                do {
                    switch (token) {
                        case BEGIN_ARRAY:
                            in.beginArray();
                            break;

                        case BEGIN_OBJECT:
                            in.beginObject();
                            // Reads pairs until the object's closing brace, which the outer loop
                            // then consumes in its END_OBJECT case.
                            while (in.peek() == JsonToken.NAME) {

                                String name = in.nextName();
                                token = in.peek();
                                switch (token) {
                                    case STRING:
                                        String value = in.nextString();
                                        data.put(name, value);
                                        break;

                                    case NUMBER:
                                        // Numbers are read as text to choose a type: "12" and "-3"
                                        // become Long, while "1.5" becomes Double.
                                        String numberText = in.nextString();
                                        if (numberText.contains(".")) {
                                            double number = Double.parseDouble(numberText);
                                            data.put(name, number);
                                        } else {
                                            long number = Long.parseLong(numberText);
                                            data.put(name, number);
                                        }
                                        break;

                                    case BOOLEAN:
                                        boolean bool = in.nextBoolean();
                                        data.put(name, bool);
                                        break;

                                    case NULL:
                                        in.nextNull();
                                        data.put(name, new ObjectMap.NullValue());
                                        break;

                                    case BEGIN_ARRAY:
                                    case BEGIN_OBJECT:
                                        // A nested array or object is skipped whole, and its key
                                        // is not stored.
                                        in.skipValue();
                                        break;

                                    case END_OBJECT:
                                        break;

                                    case END_ARRAY:
                                        break;

                                    default:
                                        break;
                                }

                            }

                            break;

                        case END_OBJECT:
                            in.endObject();
                            break;

                        case END_ARRAY:
                            break;

                        default:
                            // Bare scalars in the top-level array, such as the 1 and "x" in
                            // [1,"x",{...}], are skipped.
                            in.skipValue();
                            break;
                    }

                    token = in.peek();
                } while (token != JsonToken.END_ARRAY);
                // Consumes the closing bracket. An empty array [] yields an ObjectMap whose
                // getValues is still null.
                in.endArray();
            }

            return data;
        }
    }

    /**
     * String-only counterpart of ObjectMap, with the same lazily created, insertion-ordered map
     * that stays null until the first put.
     */
    public static class StringMap {
        private Map<String, String> values;

        public void put(String key, String value) {
            if (values == null) {
                values = new LinkedHashMap<String, String>();
            }
            values.put(key, value);
        }

        public Map<String, String> getValues() {
            return values;
        }
    }

    /**
     * Writes a StringMap as a flat object. Reads either a flat object or an array of single-pair
     * objects.
     */
    public static class StringMapAdapter extends TypeAdapter<StringMap> {

        @Override
        public void write(JsonWriter out, StringMap map) throws IOException {
            writeStringMap(out, map);
        }

        @Override
        public StringMap read(JsonReader in) throws IOException {
            return readStringMap(in);
        }

        /**
         * Same null and never-filled rules as writeMap. A null value is passed to
         * out.value(String), which writes JSON null.
         */
        public void writeStringMap(JsonWriter out, StringMap data) throws IOException {
            if (data == null) {
                out.nullValue();
                return;
            }

            Map<String, String> map = data.getValues();
            if (map == null) {
                out.beginObject().endObject();
                return;
            }

            Iterator<String> nameItor = map.keySet().iterator();
            out.beginObject();
            while (nameItor.hasNext()) {
                String key = nameItor.next();
                String value = map.get(key);
                out.name(key);
                out.value(value);
            }
            out.endObject();
        }


        public StringMap readStringMap(JsonReader in) throws IOException {
            StringMap result = null;

            JsonToken token = in.peek();
            // Object form: {"a":"x","b":"y"} gives a=x, b=y.
            if (token == JsonToken.BEGIN_OBJECT) {
                in.beginObject();
                result = new StringMap();

                while ((token = in.peek()) != JsonToken.END_OBJECT) {
                    switch (token) {
                        case NAME:
                            // nextString also accepts a number token and returns its text, so
                            // {"n":5} stores the string "5".
                            result.put(in.nextName(), in.nextString());
                            break;

                        case BEGIN_OBJECT:
                            in.beginObject();
                            result.put(in.nextName(), in.nextString());
                            in.endObject();
                            break;
                    }
                }

                in.endObject();
            } else if(token == JsonToken.BEGIN_ARRAY) {
                in.beginArray();
                result = new StringMap();

                while ((token = in.peek()) != JsonToken.END_ARRAY) {
                    switch (token) {
                        case NAME:
                            result.put(in.nextName(), in.nextString());
                            break;

                        case BEGIN_OBJECT:
                            in.beginObject();
                            result.put(in.nextName(), in.nextString());
                            in.endObject();
                            break;
                    }
                }

                in.endArray();

            }


            // Null when the input starts with anything other than an object or an array.
            return result;
        }

    }

    /**
     * Registered for JSONObject. It stores the object as a JSON string of its text, and reads back
     * either such a string or an inline object.
     */
    public static class JSONObjectAdapter extends TypeAdapter<Object> {

        @Override
        public void write(JsonWriter out, Object jsonObject) throws IOException {
            writeJson(out, (JSONObject) jsonObject);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            return readJson(in);
        }

        public void writeJson(JsonWriter out, JSONObject jsonObject) throws IOException {
            if (jsonObject == null) {
                out.nullValue();
            } else {
                // The object becomes a quoted string, e.g. {"a":1} is written as "{\"a\":1}"
                // rather than as nested JSON.
                out.value(jsonObject.toString());
            }
        }

        /**
         * A string token or an object is parsed into a JSONObject. A malformed string is logged and
         * yields null, and every other value is skipped and yields null.
         */
        public JSONObject readJson(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            JSONObject jsonObject = null;

            switch (token) {

                case STRING:
                case BEGIN_OBJECT:
                    try {
                        // A string token's text is parsed directly. An object is first consumed
                        // whole by JsonParser, and its text is then parsed. So both "{\"a\":1}"
                        // and {"a":1} read as the same JSONObject.
                        jsonObject = new JSONObject(token == JsonToken.STRING ? in.nextString() : new JsonParser().parse(in).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case BOOLEAN:
                case NULL:
                default:
                    // Any other value is skipped, so the reader stays in step.
                    in.skipValue();
                    break;

            }

            return jsonObject;
        }
    }
}
