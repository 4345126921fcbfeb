/*
 * Holds styled-attribute lookup tables. Each int[] lists attribute ids in a fixed order, and each
 * named int is an index into its matching array. The indices are used when reading values out of a
 * styled-attribute set, so an array's order and its indices must change together.
 */
package unnamed;

public final class AppResources {

    /**
     * Attribute indices and attribute id arrays of the styleables.
     */
    public static final class Styleable {
   
    /**
     * Indexes the View array: 3 selects View[3], the fourth id; the description constant, 2,
     * selects View[2].
     */
    public static final int View_core_statisticEnabled = 3;
    public static final int View_core_statisticeDescrption = 2;
    
    /**
     * The WebViewProvider_* constants run from 0 to 4 and index the five-entry WebViewProvider
     * array.
     */
    public static final int WebViewProvider_core_wvBackButtonDrawable = 2;
    
    public static final int WebViewProvider_core_wvNavBackground = 0;
    public static final int WebViewProvider_core_wvNavHeight = 1;
    public static final int WebViewProvider_core_wvNavTitleColor = 3;
    public static final int WebViewProvider_core_wvNavTitleSize = 4;
    
        /**
         * The Layout_* constants index the three-entry NavigationLayout_Layout array. navTitle and
         * navTitleStyle index the two-entry NavigationLayout array.
         */
        public static final int NavigationLayout_Layout_layout_componentStyle = 0;
        public static final int NavigationLayout_Layout_layout_fitRest = 1;
        public static final int NavigationLayout_Layout_layout_sizeFit = 2;
        public static final int NavigationLayout_navTitle = 0;
        public static final int NavigationLayout_navTitleStyle = 1;
        public static final int[] NavigationLayout = {
            0x7f0100e0, 0x7f0100e1
        };
        public static final int[] NavigationLayout_Layout = {
            0x7f0100e2, 0x7f0100e3, 0x7f0100e4
        };
        /**
         * Nine ids; only indices 2 and 3 have named constants here.
         */
        public static final int[] View = {
            0x01010000, 0x010100da, 0x7f010159, 0x7f01015a,
            0x7f01015b, 0x7f01015c, 0x7f01015d, 0x7f01015e,
            0x7f01015f
        };
        public static final int[] WebViewProvider = {
            0x7f010166, 0x7f010167, 0x7f010168, 0x7f010169,
            0x7f01016a
        };
    }
}
