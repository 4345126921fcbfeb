/*
 * Gives static access to the context that GeziApplicationLike holds, so helpers need no context
 * passed in.
 */
package unnamed;

import android.content.Context;

import com.solnotor.gezi.GeziApplicationLike;

/**
 * The application context for code that has no context of its own.
 */
public class AppContext {

    public static Context get() {
        return GeziApplicationLike.getAppContext();
    }
}
