package unnamed;

/**
 * Loads a native library.
 */
public class LibraryLoader {

    /**
     * lib is the bare name, so foo loads libfoo.so. UnsatisfiedLinkError is thrown when it can't
     * be found.
     */
    public static void loadLibrary(String lib) {
        System.loadLibrary(lib);
    }
}
