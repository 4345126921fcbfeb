package unnamed;

import java.io.Writer;
import java.util.Map;

/**
 * CommandDispatcher asks handlers in the order they were added. Returning 3 from execute lets the
 * next matching handler try.
 */
public abstract class CommandHandler {

    public abstract boolean canHandle(String command);

    public abstract int execute(String command, Map<String, String> arguments, Writer writer);

    /**
     * Get the argument
     *
     * @param argumentNames the alias of the data
     */
    public final String getArgument(Map<String, String> arguments, String... argumentNames) {
        return getArgumentAndMaybeRemove(arguments, true, argumentNames);
    }

    /**
     * Aliases are checked in the given order and the first present value wins. With removal, only
     * that key is removed. Null arguments (a bare command name) hold no value.
     */
    protected final String getArgumentAndMaybeRemove(Map<String, String> arguments, boolean removeIfPresent, String... argumentNames) {
        if (argumentNames != null && arguments != null) {
            int length = argumentNames.length;
            String arg;
            for (int i = 0; i < length; i++) {
                arg = argumentNames[i];
                String value = arguments.get(arg);
                if (value != null) {
                    if (removeIfPresent) {
                        arguments.remove(arg);
                    }
                    return value;
                }
            }
        }
        return null;
    }
}
