/*
 * Platform application entry point that hands startup to the patch-loading base class, naming the
 * delegate class and its loader by string.
 */
package com.solnotor.gezi;

import com.tencent.tinker.loader.app.TinkerApplication;

public class GeziApplication extends TinkerApplication {
    public GeziApplication() {
        super(
                7,
                "com.solnotor.gezi.GeziApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }
}
