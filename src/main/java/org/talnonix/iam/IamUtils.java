/*
 * Static helpers that read connection settings from the client SDK's system properties and
 * assemble the server base URL.
 */
package org.talnonix.iam;

import com.iplanet.am.util.SystemProperties;

public class IamUtils {

    public static final String REST_SERVICE_NAME = "xlcRestAppl";

    /**
     * Treats null and empty alike, throwing a RuntimeException that names the key.
     */
    public static String getNonEmptyClientSdkProperty(ClientSdkProperty property) {
        String value = SystemProperties.get(property.toString());
        if (value != null && !value.isEmpty()) {
            return value;
        } else {
            throw new RuntimeException("Unable to read the " + property.toString() + " property.");
        }
    }

    public static String getClientSdkProperty(ClientSdkProperty property) {
        return SystemProperties.get(property.toString());
    }

    public static String getOpenAmUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(getNonEmptyClientSdkProperty(ClientSdkProperty.OPENAM_URL_PROTOCOL));
        builder.append("://");
        builder.append(getNonEmptyClientSdkProperty(ClientSdkProperty.OPENAM_URL_HOST));
        builder.append(":");
        builder.append(getNonEmptyClientSdkProperty(ClientSdkProperty.OPENAM_URL_PORT));
        builder.append(getNonEmptyClientSdkProperty(ClientSdkProperty.OPENAM_URL_DEPLOYMENT));
        return builder.toString();
    }

    private IamUtils() {
        throw new AssertionError();
    }
}
