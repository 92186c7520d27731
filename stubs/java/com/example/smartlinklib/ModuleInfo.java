/*
 * Stand-in for the SmartLink library (com.example.smartlinklib), which no registry serves.
 * A module (plug) that answered SmartLinkManipulator's request; see that class for the format.
 */
package com.example.smartlinklib;

public class ModuleInfo {

    private String mac;
    private String moduleIP;

    ModuleInfo(String mac, String moduleIP) {
        this.mac = mac;
        this.moduleIP = moduleIP;
    }

    public String getMac() {
        return mac;
    }

    public String getModuleIP() {
        return moduleIP;
    }
}
