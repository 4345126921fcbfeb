// Stand-in for the qiyukf (Unicorn) customer-service SDK's SavePowerConfig (no registry serves the
// SDK): the app only hands in the default one.
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}
