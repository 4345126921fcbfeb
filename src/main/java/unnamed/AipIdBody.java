package unnamed;

public class AipIdBody {
    @yn
    @yp(a = "aip_id")
    public String aipId;

    /**
     * The single aip_id value is stored as given, without any checks.
     */
    public AipIdBody(String aipId) {
        this.aipId = aipId;
    }
}
