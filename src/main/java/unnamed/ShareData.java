/*
 * Holds the content of one share and derives from it both the kind of share to make and the text
 * to send. getType picks the kind from whichever fields are filled and caches it, and getShareText
 * builds its text around that kind.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * <p>分享数据结构</p>
 */
public class ShareData {

    public String title;
    public String description;
    public Bitmap[] bitmaps;
    public String[] bitmapUrls;
    public String link;

    /**
     * 2 means not yet decided; getType replaces it on the first call that finds content and never
     * recomputes it afterwards, so fields changed later do not change the type.
     */
    private int type = 2;

    /**
     * 分享类型：0 文本，4 位图，8 本地图片路径，1 网页链接；2 表示尚未确定。
     *
     * @return type
     */
    public int getType() {
        // Later checks override earlier ones, so a web link wins over local paths, paths over
        // bitmaps and bitmaps over description; e.g. a description plus an https link gives 1. If
        // nothing matches, type stays 2 and is recomputed on the next call.
        if (type == 2) {
            if (hasDescription()) {
                type = 0;
            }
            if (hasBitmaps()) {
                type = 4;
            }
            if (hasBitmapUrls()) {
                type = 8;
            }
            if (hasWebLink()) {
                type = 1;
            }
        }
        return type;
    }

    private boolean hasBitmaps() {
        return bitmaps != null && bitmaps.length > 0;
    }

    private boolean hasBitmapUrls() {
        return bitmapUrls != null && bitmapUrls.length > 0;
    }

    private boolean hasWebLink() {
        boolean result = false;
        if (!TextUtils.isEmpty(link)) {
            try {
                Uri uri = Uri.parse(link);
                // A link without a scheme makes getScheme return null; the resulting exception is
                // caught below, so such a link counts as not a web link.
                if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme()
                        .equalsIgnoreCase("https")) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean hasDescription() {
        return description != null && description.trim().length() > 0;
    }

    @Override
    public String toString() {
        return "ShareEntity{" + "title='" + title + '\'' + ", description='" + description + '\''
                + ", bitmaps=" + Arrays.toString(bitmaps) + ", bitmapUrls="
                + Arrays.toString(bitmapUrls) + ", link='" + link + '\'' + ", mType=" + type + '}';
    }

    public String getShareText() {
        int type = getType();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            sb.append(title);
        }
        switch (type) {
            case 1:
                if (!TextUtils.isEmpty(link)) {
                    sb.append("\n");
                    sb.append(link);
                }
                break;
            default:
                if (!TextUtils.isEmpty(description)) {
                    sb.append("\n");
                    sb.append(description);
                }
                break;
        }
        String text = sb.toString();
        sb.setLength(0);
        // When the title and the chosen body are both empty, a fixed default text is returned
        // instead of an empty string; a title "A" with description "B" gives "A\nB", and with no
        // title the text starts with the newline.
        if (TextUtils.isEmpty(text)) {
            return "示例应用，专业的投资服务平台，您的财富管家！";
        }
        return text;
    }

}
