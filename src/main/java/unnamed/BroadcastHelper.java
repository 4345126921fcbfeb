/*
 * Wraps the Context broadcast calls behind one lazily created shared instance. A receiver
 * registered here listens for exactly one action string, and sendBroadcast sends an Intent that
 * carries only an action, so both sides must use the same string.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastHelper {

        public static BroadcastHelper instance = null;

        public BroadcastHelper() {

        }

        public static BroadcastHelper getInstance() {

            if (instance == null) {
                instance = new BroadcastHelper();
            }

            return instance;
        }


        public void registerReceiver(Context context, BroadcastReceiver br, String action) {
            IntentFilter it = new IntentFilter();
            it.addAction(action);
            context.registerReceiver(br, it);
        }


        /**
         * Passing a receiver that was never registered with this context makes the platform throw
         * IllegalArgumentException.
         */
        public void unregisterReceiver(Context context, BroadcastReceiver br) {
            context.unregisterReceiver(br);
        }


        public void sendBroadcast(Context context, String action) {
            Intent intent = new Intent();
            intent.setAction(action);
            context.sendBroadcast(intent);
        }
}
