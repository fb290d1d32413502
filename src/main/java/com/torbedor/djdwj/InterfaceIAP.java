/*
 * Contract for an "iap" plugin that starts a purchase from a JSON order.
 */
package com.torbedor.djdwj;

import org.json.JSONObject;

public interface InterfaceIAP {
    String PluginType = "iap";

    void payForProduct(JSONObject cpInfo);
}
