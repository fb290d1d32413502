/*
 * Contract for a "social" plugin: login, logout and submitting JSON role data.
 */
package com.torbedor.djdwj;

import org.json.JSONObject;

public interface InterfaceSocial {
    String PluginType = "social";

    void login();

    void logout();

    void setRoleData(JSONObject roleData);
}
