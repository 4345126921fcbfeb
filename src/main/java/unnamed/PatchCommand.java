/*
 * Claims only the patch verb; executing it just logs receipt and returns 1 without using the
 * params or the writer.
 */
package unnamed;

import com.fenmero.lib_core.GSLog;

import java.io.Writer;
import java.util.Map;

public class PatchCommand extends CommandHandler {

    @Override
    public boolean canHandle(String type) {
        return type.equals("patch");
    }

    @Override
    public int execute(String type, Map<String, String> params, Writer writer) {
        GSLog.warn("receive patch command");
        return 1;
    }
}
