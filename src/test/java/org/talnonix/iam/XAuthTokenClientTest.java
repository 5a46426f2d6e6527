/*
 * Fetches and renews X-Auth-Tokens through XAuthTokenClient against OpenAmTestServer. The tests
 * check the HTTP method, path and token header that are sent, the InternalErrorException raised
 * for a non-200 answer, and the single log line that IamPerformanceMonitorFilter writes for each
 * call. One container and one client serve all tests of the class.
 */
package org.talnonix.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talnonix.iam.performance.IamPerformanceMonitorFilter;
import org.talnonix.rest.exception.InternalErrorException;

/**
 * X-Auth-Tokens from OpenAM, and the timing line of each call to it.
 */
public class XAuthTokenClientTest {

    private static WeldContainer container;
    private static XAuthTokenClient client;

    @BeforeClass
    public static void startContainer() throws Exception {
        OpenAmTestServer.start();
        container = new Weld().initialize();
        client = container.select(XAuthTokenClient.class).get();
    }

    @AfterClass
    public static void stopContainer() {
        container.close();
        OpenAmTestServer.stop();
    }

    @Test
    public void tokenIsFetchedWithGetAndRenewedWithPut() {
        OpenAmTestServer.answer(200, "xat-1");
        // The groupId 42 becomes the last path segment, and the token "tok" travels as
        // "oauth:tok".
        assertEquals("xat-1", client.getXAuthToken("tok", 42L));
        assertEquals("GET", OpenAmTestServer.method);
        assertEquals("/openam/xlc-os/x-auth-tokens/42", OpenAmTestServer.path);
        assertEquals("oauth:tok", OpenAmTestServer.queryParamsHeader);

        OpenAmTestServer.answer(200, "xat-2");
        assertEquals("xat-2", client.updateXAuthToken("tok", 42L));
        // Renewal uses the same path but PUT instead of GET.
        assertEquals("PUT", OpenAmTestServer.method);
    }

    @Test
    public void non200AnswerThrowsInternalErrorWithTheBody() {
        OpenAmTestServer.answer(401, "bad token");
        try {
            client.getXAuthToken("tok", 42L);
            fail("no exception");
        } catch (InternalErrorException e) {
            assertEquals(InternalErrorException.ErrorType.OPENAM, e.getErrorType());
            // The answer's body becomes the details and its source is OPENAM.
            assertEquals("bad token", e.getDetails());
        }
    }

    @Test
    public void eachCallToOpenAmLogsOneTimingLineWithItsPathMasked() {
        StringWriter log = new StringWriter();
        // The "%m%n" layout keeps only the message, so a whole line can be matched against the
        // expected pattern.
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
        Logger.getLogger(IamPerformanceMonitorFilter.class).addAppender(appender);
        try {
            OpenAmTestServer.answer(200, "xat-1");
            client.getXAuthToken("tok", 42L);
        } finally {
            // Removed in finally so the appender collects nothing from later tests, even when the
            // call throws.
            Logger.getLogger(IamPerformanceMonitorFilter.class).removeAppender(appender);
        }
        String[] lines = log.toString().split("\n");
        assertEquals(1, lines.length);
        assertTrue(lines[0], lines[0].matches("\\| GET http://localhost:\\d+/openam/xlc-os/x-auth-tokens/\\* \\| \\d+ \\|"));
    }
}
