/*
 * Gson model of one promotion entry: its link, name, title and image, a count, and flags for
 * alive, active and gold. It holds no logic; values are used as the JSON delivers them.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromotionItem {
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("is_alive")
    public boolean isAlive;
    @Expose
    @SerializedName("times")
    public int times;
    @Expose
    @SerializedName("has_gold")
    public boolean hasGold;
    @Expose
    @SerializedName("img")
    public String img;
    @Expose
    @SerializedName("is_active")
    public boolean isActive;
    @Expose
    @SerializedName("title")
    public String title;
}
