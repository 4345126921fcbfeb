/*
 * Splits a command line into a name and an insertion-ordered map of options. Null or blank text
 * gives null. A "--opt" or "-x" token takes the next token as its value unless that token starts
 * with "-", in which case it maps to OPTION_NO_ARGUMENT. "-xvalue" is split after its first two
 * characters. A bare token is stored with OPTION_NO_ARGUMENT as its key, so each later bare token
 * replaces the earlier one. When only a name is given, or when options is non-null, arguments
 * stays null.
 */
package unnamed;

import java.util.LinkedHashMap;

public class CommandParser {

    public static ParsedCommand parse(final String commandText, ParseOptions options) {
        ParsedCommand command = null;
        if (commandText == null || commandText.trim().length() == 0) {
            return null;
        }
        command = new ParsedCommand();
        // Splits on runs of spaces not preceded by a backslash, so "a\ b" stays one token. The
        // backslash is kept in the token. Leading spaces are dropped first, so the name comes first.
        String[] tokens = commandText.trim().split("(?<!\\\\) +");
        command.name = tokens[0];
        // Arguments are parsed only when options is null. With any ParseOptions object, the result
        // carries just the name.
        if (options == null) {
            if (tokens.length > 1) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                String curToken, nextToken;
                int remain = tokens.length - 1;
                int cur = 1;
                // Trace for "cp -r --to dest a b": -r is followed by "--to", so -r maps to "<>".
                // Then "--to" maps to "dest". Then "a" and "b" are both put under "<>", leaving
                // "<>" mapped to "b" in the original position of that key.
                while (remain > 0) {
                    curToken = tokens[cur];
                    if (curToken.startsWith("--")) {
                        // remain > 1 means at least one token follows the current one. On the last
                        // token there is no candidate value.
                        nextToken = (remain > 1) ? tokens[cur + 1] : null;
                        if (nextToken != null && !nextToken.startsWith("-")) {
                            //--option value
                            map.put(curToken, nextToken);
                            // Skips the consumed value token. Together with the increment at the
                            // end of the loop, this advances past both tokens.
                            cur++;
                            remain--;
                        } else {
                            map.put(curToken, OPTION_NO_ARGUMENT);
                        }
                    } else if (curToken.startsWith("-")) {
                        //short option -X
                        if (curToken.length() > 2) {
                            //-Xsomevalue => -X somevalue
                            map.put(curToken.substring(0, 2), curToken.substring(2));
                        } else {
                            //-X separaterValue
                            nextToken = (remain > 1) ? tokens[cur + 1] : null;
                            if (nextToken != null && !nextToken.startsWith("-")) {
                                map.put(curToken, nextToken);
                                cur++;
                                remain--;
                            } else {
                                map.put(curToken, OPTION_NO_ARGUMENT);
                            }
                        }
                    } else {
                        //maybe a filename or a pipeline redirect command or some commands like chmod 755 path
                        map.put(OPTION_NO_ARGUMENT, curToken);
                    }
                    cur++;
                    remain--;
                }
                command.arguments = map;
            }
        } else {
            if (options.strict) {

            }
        }

        return command;
    }

    public static class ParseOptions {
        public boolean strict;
    }

    public static class ParsedCommand {
        private String name;

        private LinkedHashMap<String, String> arguments;

        public String getName() {
            return name;
        }

        public LinkedHashMap<String, String> getArguments() {
            return arguments;
        }
    }

    /**
     * Serves both as the value of an option given without one and as the key under which bare
     * tokens are stored.
     */
    public static final String OPTION_NO_ARGUMENT = "<>";
}
