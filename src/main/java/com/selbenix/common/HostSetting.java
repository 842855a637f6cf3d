package com.selbenix.common;

/**
 * The one setting behind the fixed addresses the code names (the LAN broadcasts, the AP camera's
 * address): unset, each stays the address its caller gives; a run sets the system property
 * {@value #PROPERTY} (e.g. to 127.0.0.1) to point them all at this machine.
 */
public final class HostSetting {

    public static final String PROPERTY = "selbenix.lan.host";

    private HostSetting() {
    }

    public static String address(String given) {
        return System.getProperty(PROPERTY, given);
    }
}
