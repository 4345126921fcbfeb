package unnamed;

import com.fenmero.lib_core.GSLog;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parses text commands and passes them to the registered handlers. The writer given at
 * construction is used unless another is passed.
 */
public class CommandDispatcher {
    private List<CommandHandler> handlers = new ArrayList<CommandHandler>();
    private Writer writer;

    public CommandDispatcher(Writer writer) {
        this.writer = writer;
    }

    /**
     * Dispatch a command with the default writer.
     *
     * @see #dispatchCommand(String, Writer)
     */
    public int dispatch(String command) {
        return dispatchCommand(command, writer);
    }

    protected void addHandler(CommandHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    protected int dispatchWithArgs(String command, Map<String, String> arguments, Writer writer) {
        // 3: no handler handled the command, 1: no command given
        int result = 3;
        if (command != null) {
            int count = handlers.size();
            CommandHandler handler;
            // The first handler result other than 3 stops the loop and is returned. If every
            // handler returns 3, or none matches, the result is 3.
            for (int i = 0; i < count; i++) {
                handler = handlers.get(i);
                if (handler.canHandle(command)) {
                    if (3 != (result = handler.execute(command, arguments, writer))) {
                        break;
                    }
                }
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * dispatch the command and return the result as integer
     *
     * @param command the command,such as things like "command --path=/my/path"
     * @param writer  if you want to return something to the client.
     * @return the result code
     */
    public int dispatchCommand(String command, Writer writer) {
        if (command != null) {
            GSLog.warn("command:" + command);
        }
        // Null or blank text parses to null and yields 1. A bare name gives null arguments to the
        // handlers.
        CommandParser.ParsedCommand parsed = CommandParser.parse(command, null);
        if (parsed == null) {
            return dispatchWithArgs(null, null, writer);
        }
        return dispatchWithArgs(parsed.getName(), parsed.getArguments(), writer);
    }

    protected final Writer getWriter() {
        return writer;
    }

}
