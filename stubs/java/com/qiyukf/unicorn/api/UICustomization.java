// Stand-in for the qiyukf (Unicorn) customer-service SDK's UICustomization (no registry serves the
// SDK): the chat screen's looks, as CustomerServiceHelper sets them (colours, resource ids, avatar
// uris).
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int titleBarStyle;
    public int buttonBackgroundColorList;
    public int textMsgColorLeft;
    public int textMsgColorRight;
    public int tipsTextColor;
    public int titleBackgroundResId;
    public int hyperLinkColorLeft;
    public int hyperLinkColorRight;
    public int msgItemBackgroundLeft;
    public int msgItemBackgroundRight;
    public String leftAvatar;
    public String rightAvatar;
}
