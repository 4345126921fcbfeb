// Stand-in for the qiyukf (Unicorn) customer-service SDK's YSFUserInfo (no registry serves the
// SDK): who is chatting.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    /**
     * The SDK's YSFUserInfo also has a data field for the user's details, which this class lacks.
     */
    public String userId;
}
