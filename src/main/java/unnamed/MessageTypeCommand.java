/*
 * Extends MessageCommand so that the verbs banner, link and text are also accepted. Those verbs
 * are rerouted as a message command, with the original verb passed as the --category parameter.
 * Debuggable builds also force --enable to true before delegating.
 */
package unnamed;

import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.commands.MessageCommand;

import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

public class MessageTypeCommand extends MessageCommand {

    @Override
    public boolean canHandle(String verb) {
        //noinspection SimplifiableIfStatement
        if (super.canHandle(verb)) {
            return true;
        }
        return verb.equals("banner") || verb.equals("link") || verb.equals("text");
    }


    @Override
    public int execute(String verb, Map<String, String> params, Writer writer) {
        // Example: verb text with null params becomes verb message with params {--category=text}.
        if (!super.canHandle(verb)) {
            if (params == null) {
                params = new LinkedHashMap<>();
            }
            params.put("--category", verb);
            verb = "message";
        }
        if (WindowStyler.isDebuggable(GeziApplicationLike.getAppContext())) {
            if (params == null) {
                params = new LinkedHashMap<>();
            }
            getArgument(params, new String[]{"--enable", "-e"});
            // This put sets --enable to true whatever value the caller passed.
            params.put("--enable", "true");
        }
        return super.execute(verb, params, writer);
    }
}
