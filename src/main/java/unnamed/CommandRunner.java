/*
 * Runs text commands whose argument may be a JSON object. dispatch splits the command at the first
 * space. A tail that parses as JSON becomes a string map whose keys are turned into command-line
 * options and passed to dispatchWithArgs. Any other tail, or an exception on that path, falls back
 * to the parent's text dispatch. Both constructors register the same two handlers, and getInstance
 * keeps one shared instance.
 */
package unnamed;

import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CommandRunner extends CommandDispatcher
{
    private static CommandRunner instance;

    /**
     * The writer only matters on the first call; later calls return the existing instance and
     * ignore it, so calling getDefaultInstance first leaves the shared instance with a null
     * writer.
     */
    public static CommandRunner getInstance(Writer initialWriter)
    {
        synchronized (CommandRunner.class)
        {
            if (instance == null) {
                instance = new CommandRunner(initialWriter);
            }
        }
        return instance;
    }

    public static CommandRunner getDefaultInstance()
    {
        return getInstance(null);
    }

    public CommandRunner()
    {
        super(null);
        registerCommands();
    }

    public CommandRunner(Writer initialWriter)
    {
        super(initialWriter);
        registerCommands();
    }

    private void registerCommands()
    {
        addHandler(new MessageTypeCommand());
        addHandler(new PatchCommand());
    }

    @Override
    public int dispatch(String command)
    {
        // For a command such as patch {"force":"1"} the key is patch and the tail is the JSON
        // text; a command with no space goes straight to the parent.
        int spaceIndex = command.indexOf(' ');
        if (spaceIndex < 0) {
            return super.dispatch(command);
        }
        String key = command.substring(0, spaceIndex);
        String cmdTail = command.substring(spaceIndex + 1);

        int ret = 1;
        try {
            // a JSON tail is passed as an option map, anything else as plain text
            new JSONObject(cmdTail);
            ret = runWithJsonOptions(key, cmdTail);
        } catch (Exception ignore) {
            ret = super.dispatch(command);
        }
        return ret;
    }

    @Override
    protected int dispatchWithArgs(final String method, Map<String, String> arguments, Writer writer)
    {
        // One-character keys get "-", longer ones "--", and a leading hyphen is kept as is, so v,
        // name and --x become -v, --name and --x; an empty key makes charAt(0) throw.
        if(arguments != null)
        {
            Map<String, String> mappedArgs = new LinkedHashMap<>();
            Set<String> keys = arguments.keySet();
            for (String key : keys) {
                String value = arguments.get(key);
                String paramKey = key;
                boolean startsWithHyphen = paramKey.charAt(0) == '-';
                if (!startsWithHyphen) {
                    if (paramKey.length() == 1) paramKey = "-" + paramKey;
                    else paramKey = "--" + paramKey;
                }
                mappedArgs.put(paramKey, value);
            }
            return super.dispatchWithArgs(method, mappedArgs, writer);
        }
        return super.dispatchWithArgs(method, arguments, writer);
    }


    public int runWithJsonOptions(String cmd, String json)
    {
        // A null Gson result returns 1 without dispatching. Keys are prefixed here and again in
        // dispatchWithArgs, which leaves hyphenated keys alone, so the second pass changes
        // nothing.
        JsonUtil.StringMap parsedMap = JsonUtil.getGson().fromJson(json, JsonUtil.StringMap.class);
        int ret = 1;

        if (parsedMap != null)
        {
            Map<String, String> values = parsedMap.getValues();

            Map<String, String> convertedMap = null;
            if (values != null) {
                convertedMap = new LinkedHashMap<>();
                Set<String> keys = values.keySet();
                for (String key : keys) {
                    String value = values.get(key);
                    String paramKey = key;
                    boolean startsWithHyphen = paramKey.charAt(0) == '-';
                    if (!startsWithHyphen) {
                        if (paramKey.length() == 1) paramKey = "-" + paramKey;
                        else paramKey = "--" + paramKey;
                    }
                    convertedMap.put(paramKey, value);
                }
            }


            ret = dispatchWithArgs(cmd, convertedMap, getWriter());
        }

        return ret;
    }

    public int runWithArgument(String cmd, Object arg)
    {
        if (arg == null) dispatch(cmd);
        // A String argument is appended after a space and re-run through dispatch, so JSON
        // detection applies to it; a StringMap goes to dispatchWithArgs with a null writer, and
        // any other type returns 1.
        if (arg instanceof String) {
            return dispatch(cmd + " " + arg);
        } else if (arg instanceof JsonUtil.StringMap) {
            return dispatchWithArgs(cmd, ((JsonUtil.StringMap) arg).getValues(), null);
        }
        else return 1;
    }
}
