/*
 * Resolves the app's distribution channel name and a drawable named after it. Debug builds get a
 * fixed channel. Release builds try the InstallChannel manifest meta-data, then a channel marker
 * entry inside the APK, then a fixed default, and keep the first non-empty result in a static
 * cache for the life of the process. The APK lookup is also cached in the global preferences with
 * the version code, so the archive is scanned again only after the version code changes or when no
 * channel is stored. The singleton holds the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelHelper
{
    private static ChannelHelper instance;
    private Context context;
    
    /**
     * Static and shared by all callers; once it is non-empty it is returned with no further
     * lookup.
     */
    private static String channelCache;

    public static ChannelHelper getInstance()
    {
        // The lock covers creation, so every caller gets the one instance, built from the
        // application context.
        synchronized (ChannelHelper.class)
        {
            if (instance == null)
            {
                instance = new ChannelHelper(GeziApplicationLike.getAppContext());
            }
        }
        return instance;
    }

    private ChannelHelper(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public int getChannelIconId()
    {
        String channel = getChannel();
        int iconId = 0;
        if (channel != null)
        {
            String iconName = "ic_channel_" + channel;
            // getIdentifier returns 0 when no drawable named ic_channel_ plus the channel exists,
            // so a result of 0 means there is no icon.
            iconId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + iconName, null, null);
        }
        return iconId;
    }

    public String getChannel()
    {
        String channel;
        if (AppConfig.DEBUG)
        {
            channel = "gs_debug";
        }
        else
        {
            // Each source is tried only while the cache is still empty. An exception from a source
            // is printed, and the next source is tried.
            if (TextUtils.isEmpty(channelCache))
            {
                try
                {
                    channelCache = (String) WindowStyler.getMetaData(GeziApplicationLike.getAppContext(), "InstallChannel");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(channelCache))
            {
                try
                {
                    channelCache = readChannelFromApk(context);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(channelCache))
            {
                channelCache = "gezi_release";
            }
            channel = channelCache;
        }

        return channel;
    }

    // Reads the channel from a META-INF/channel_* entry of the APK, cached per version code
    private static String readChannelFromApk(Context context)
    {
        long spend1 = System.currentTimeMillis();
        SharedPreferences globalPrefs = AppPrefs.getGlobalPrefs();
        String channel = globalPrefs.getString("channel_cache", null);
        // The APK is scanned again when the stored version code differs from the current build or
        // no channel is stored.
        if (globalPrefs.getInt("channel_cache_version", 0) != AppConfig.VERSION_CODE || TextUtils.isEmpty(channel))
        {
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(sourceDir);

                Enumeration<?> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    // Every entry is checked, and each match overwrites channel and the stored
                    // cache, so with several markers the last one in the archive wins; contains
                    // matches the marker anywhere in the name. Example: an entry
                    // META-INF/channel_abc yields abc.
                    if (entryName.contains("META-INF/channel_")) {
                        channel = entryName.replaceAll("META-INF/channel_", "");
                        globalPrefs.edit().putString("channel_cache", channel).putInt("channel_cache_version", AppConfig.VERSION_CODE).apply();
                    }
                }
            } catch (IOException e) {
                GSLog.error(e);
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // If no marker was found, channel keeps whatever the preferences held, possibly null, and
        // getChannel then falls back to its default.
        long spend2 = System.currentTimeMillis();
        GSLog.info("getting channel from meta inf folder takes:" + (spend2 - spend1) + " ms, " + channel);
        return channel;
    }

}
