// Stand-in for the qiyukf (Unicorn) customer-service SDK's YSFOptions (no registry serves the SDK):
// the options handed to Unicorn.init and Unicorn.updateOptions.
package com.qiyukf.unicorn.api;

/**
 * The SDK's YSFOptions has many more option fields than the three declared here.
 */
public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public SavePowerConfig savePowerConfig;
    public UICustomization uiCustomization;
}
