/*
 * Holds one decoded reply in public fields that are set directly; toString prints all five for
 * logging.
 */
package unnamed;

/**
 * Reply envelope of every API call. code 0 is success; any other code is turned into an exception
 * by ResponseErrorMapper. The server's text comes as msg and message, the payload as data and
 * result; each name is read by some caller.
 */
public class ApiResponse<T> {
    public int code;
    public String msg;
    public String message;
    public T data;
    public T result;

    @Override
    public String toString() {
        // Lists every field, so a logged reply shows which name of each pair the server filled.
        return "ApiResponse{code=" + code + ", msg='" + msg + "', message='" + message + "', data=" + data
                + ", result=" + result + '}';
    }
}
