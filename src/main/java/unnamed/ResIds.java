/*
 * Holds integer resource identifiers: one styleable attribute array with index constants into it,
 * plus one drawable id.
 */
package unnamed;

public final class ResIds {

    public static final class Styleable {

        /**
         * Indexes into the ShSwitchView array, matching the order of its three entries.
         */
        public static final int ShSwitchView_tintColor = 0;
        public static final int ShSwitchView_outerStrokeWidth = 1;
        public static final int ShSwitchView_shadowSpace = 2;
        public static final int[] ShSwitchView = {
                2130772252, 2130772253, 2130772254
        };
    }

    public static final class Drawable {

        public static final int shadow = 2130837870;
    }
}
