/*
 * Checks that the OpenAM URL is built from the client SDK settings, and that an empty host setting
 * throws an exception naming that property. The host is restored in finally, so later tests still
 * see the configured value even when an assertion fails.
 */
package org.talnonix.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.iplanet.am.util.SystemProperties;

import org.junit.Test;

public class IamUtilsTest {

    @Test
    public void openAmUrlIsBuiltFromTheSettingsAndAMissingOneIsNamed() {
        assertEquals("http://localhost:18081/openam", IamUtils.getOpenAmUrl());

        String host = SystemProperties.get("com.iplanet.am.server.host");
        SystemProperties.initializeProperties("com.iplanet.am.server.host", "");
        try {
            IamUtils.getOpenAmUrl();
            fail("no exception");
        } catch (RuntimeException e) {
            assertEquals("Unable to read the com.iplanet.am.server.host property.", e.getMessage());
        } finally {
            SystemProperties.initializeProperties("com.iplanet.am.server.host", host);
        }
    }
}
