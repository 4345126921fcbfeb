/*
 * The test writes a settings file in the old format into the app's data directory before the app
 * starts, then checks that AppPrefs' getters return its boolean, string, int and long values and
 * that the old store is left empty. It only works if the file exists before AppPrefs is first
 * loaded, which is why it is written in beforeStart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Values of the old plain settings store move into AppPrefs' store the first time AppPrefs is used. */
// its own sandbox (a class loader of its own), so AppPrefs' static migration runs at this test's app start
@Config(instrumentedPackages = "unnamed")
public class AppPrefsMigrationTest extends com.solnotor.gezi.AppTest {

    /** The plain settings an earlier version of the app left on the device. */
    @Override
    protected void beforeStart() throws Exception {
        // Android keeps SharedPreferences files in shared_prefs under the app's data directory.
        // Under Robolectric that directory lives in this temporary folder.
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.solnotor.gezi-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        // A preferences file is named after its store plus ".xml", which gives the doubled suffix
        // for a store named setting.xml.
        Files.write(prefs.resolve("setting.xml.xml"), ("<map><boolean name=\"is_login\" value=\"true\" />"
                + "<string name=\"phone_number\">13800000003</string><int name=\"max_activity_pop_count\" value=\"3\" />"
                + "<long name=\"persistent_time\" value=\"42\" /></map>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void oldSettingsMoveIntoAppPrefs() {
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("13800000003", AppPrefs.getPhoneNumber());
        assertEquals(3, AppPrefs.getMaxActivityPopCount());
        assertEquals(42L, AppPrefs.getPersistentTime());
        // The migration moves values rather than copying them, so the old store reads as empty
        // afterwards.
        assertTrue(SettingPreferences.getPreferences().getAll().isEmpty());
    }
}
