package exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.miui.euicc.core.failures.GenericFailureDescription;
import com.miui.euicc.core.failures.ServerFailureDescription;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.phase.models.InitiateAuthRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import net.jalvovia.CertHttpClient;

/**
 * The error paths of an ES9+/ES11 exchange against a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitiateAuthExchangeTest {
    private HttpServer server;
    private final List<String> paths = new ArrayList<>();
    private int status;
    private String body;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private FailureImpl failure(boolean smds) {
        CertHttpClient http = new CertHttpClient("localhost:" + server.getAddress().getPort(), RuntimeEnvironment.getApplication(), false);
        InitiateAuthRequest request = new InitiateAuthRequest(new byte[16], new byte[]{(byte) 0xBF, 0x20, 0x00}, "localhost", null);
        try {
            new InitiateAuthExchange(http, request, null, smds).execute2();
        } catch (JobException e) {
            return e.getFailure();
        }
        fail("no JobException");
        return null;
    }

    @Test
    public void failedStatusInTheHeaderIsAServerFailure() {
        status = 200;
        body = "{\"header\":{\"functionExecutionStatus\":{\"status\":\"Failed\",\"statusCodeData\":"
                + "{\"subjectCode\":\"8.1.1\",\"reasonCode\":\"3.8\",\"message\":\"unknown\"}}}}";

        FailureImpl failure = failure(true);

        assertEquals("/gsma/rsp2/es11/initiateAuthentication", paths.get(0));
        assertEquals(2, failure.getType());
        assertEquals(2300, failure.getOrigin());
        ServerFailureDescription description = (ServerFailureDescription) failure.getDescription();
        assertEquals("Failed", description.getExecutionStatus());
        assertEquals("8.1.1", description.getSubjectCode());
        assertEquals("3.8", description.getReasonCode());
    }

    @Test
    public void unexpectedHttpCodesFail() {
        // 204 where a response is due: an invalid response.
        status = 204;
        body = "";
        FailureImpl failure = failure(false);
        assertEquals("/gsma/rsp2/es9plus/initiateAuthentication", paths.get(0));
        assertEquals(0, failure.getType());
        assertEquals(1011, ((GenericFailureDescription) failure.getDescription()).getCode());

        // Any code but 200 and 204 (retried once): a server failure carrying the code.
        status = 500;
        failure = failure(false);
        assertEquals(2, failure.getType());
        assertEquals(500, ((ServerFailureDescription) failure.getDescription()).getHttpResultCode());
    }
}
