/*
 * Maps each connection setting to the system-property key it is stored under; toString() returns
 * that key, which IamUtils uses for lookups.
 */
package org.talnonix.iam;

public enum ClientSdkProperty {
    OPENAM_URL_PROTOCOL("com.iplanet.am.server.protocol"),
    OPENAM_URL_HOST("com.iplanet.am.server.host"),
    OPENAM_URL_PORT("com.iplanet.am.server.port"),
    OPENAM_URL_DEPLOYMENT("com.iplanet.am.services.deploymentDescriptor"),
    OPENAM_SSO_COOKIE_NAME_PROPERTY("com.iplanet.am.cookie.name");

    private String value;

    ClientSdkProperty(String v) {
        value = v;
    }

    @Override
    public String toString() {
        return value;
    }
}
