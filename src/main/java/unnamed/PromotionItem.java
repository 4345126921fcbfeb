package unnamed;

/**
 * No field is set in code; unset ones keep Java defaults: null, 0 or false.
 */
public class PromotionItem {
    @yn
    @yp(a = "url")
    public String url;
    @yn
    @yp(a = "name")
    public String name;
    @yn
    @yp(a = "is_alive")
    public boolean isAlive;
    @yn
    @yp(a = "times")
    public int times;
    @yn
    @yp(a = "has_gold")
    public boolean hasGold;
    @yn
    @yp(a = "img")
    public String img;
    @yn
    @yp(a = "is_active")
    public boolean isActive;
    @yn
    @yp(a = "title")
    public String title;
}
