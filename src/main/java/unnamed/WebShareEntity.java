/*
 * Gson model of a share request, turned into ShareData by toShareData. Each content entry carries
 * a type and a list of strings; the type picks which ShareData field the strings fill. The static
 * platformIds table maps platform names to ids from ShareUtils.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WebShareEntity {
    /**
     * Public and mutable, so more names can be registered beside the two added in the static
     * block.
     */
    public static Map<String, Integer> platformIds = new HashMap<>();

    static {
        // register default platform
        platformIds.put("wechat", ShareUtils.platformId(WechatShare.class));
        platformIds.put("wechat_timeline", ShareUtils.platformId(WechatTimelineShare.class));
    }

    @Expose
    @SerializedName("platform")
    public String platform;
    @Expose
    @SerializedName("shareTitle")
    public String shareTitle;
    @Expose
    @SerializedName("shareContents")
    public List<WebShareContent> shareContents;

    public ShareData toShareData() {
        ShareData data = new ShareData();
        data.title = shareTitle;
        // Entries apply in list order, so a later entry of the same type replaces an earlier one.
        if (shareContents != null) {
            int size = shareContents.size();
            for (int i = 0; i < size; i++) {
                WebShareContent content = shareContents.get(i);
                if (content.content != null && content.content.size() > 0) {
                    // Type 0 sets description and type 1 sets link from the first string; type 2
                    // copies all strings into bitmapUrls; other types are ignored. For
                    // [{0,["hi"]},{2,["a","b"]}] the result has description hi and two bitmap
                    // URLs.
                    switch (content.type) {
                        case 0:
                            data.description = content.content.get(0);
                            break;
                        case 1:
                            data.link = content.content.get(0);
                            break;
                        case 2:
                            int urlCount = content.content.size();
                            data.bitmapUrls = new String[urlCount];
                            for (int j = 0; j < urlCount; j++) {
                                data.bitmapUrls[j] = content.content.get(j);
                            }
                            break;
                    }
                }
            }
        }
        return data;
    }

    @Override
    public String toString() {
        return "WebShareEntity{" +
                "platform='" + platform + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareContents=" + shareContents +
                '}';
    }

    public static class WebShareContent {
        @Expose
        @SerializedName("type")
        public int type;
        @Expose
        @SerializedName("content")
        public List<String> content;

        @Override
        public String toString() {
            return "WebShareContent{" +
                    "type=" + type +
                    ", content=" + content +
                    '}';
        }
    }
}
