package unnamed;

public class ChooptDictBody {
    @yn
    @yp(a = "chopt_dict")
    public JsonUtil.ObjectMap chooptDict;

    /**
     * Keeps the passed map itself under chopt_dict; later changes to it show.
     */
    public ChooptDictBody(JsonUtil.ObjectMap chooptDict) {
        this.chooptDict = chooptDict;
    }
}
