/*
 * Receives a share's outcome as an integer code plus a message.
 */
package unnamed;

/**
 * <p>分享Callback</p>
 */
public interface ShareCallback {

    void onResult(int errorCode, String message);
}
