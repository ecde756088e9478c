/*
 * Runs MHttpManager against a JDK HttpServer on a loopback port and checks the state it reports to
 * its listener: 12 for a 2xx reply, and 10 for an error status or a host that cannot be reached. A
 * custom decoder keeps the raw reply under "body" so the test can compare it. The ok handler
 * records the Cookie header to prove the transaction's cookie was sent. send reads the listener's
 * state right after sendRequest returns, so the test expects the request and its state report to
 * finish before sendRequest returns.
 */
package ms.imfusion.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.protocol.MJsonDecoder;
import ms.imfusion.protocol.MJsonEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MHttpManagerTest {

  private HttpServer server;
  /**
   * Written on the server's handler thread and read by the test once send has returned.
   */
  private String cookieSeen;

  /** Keeps the answer text under "body", so the test sees what came back. */
  private final MJsonDecoder decoder = new MJsonDecoder() {
    @Override
    public HashMap decode(InputStream is, int length, Object o) {
      HashMap map = new HashMap();
      // Ignores length and the third argument and reads the stream to its end, so the whole reply
      // text ends up under "body".
      map.put("body", new String(readAll(is), StandardCharsets.UTF_8));
      return map;
    }
  };

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/api/ok.json", exchange -> {
      cookieSeen = exchange.getRequestHeaders().getFirst("Cookie");
      answer(exchange, 200, "{\"data\":{}}");
    });
    // A 500 status with a body, so the test can show that the status, not the body, makes the
    // request fail.
    server.createContext("/api/broken.json", exchange -> answer(exchange, 500, "{\"CO\":\"exp\"}"));
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void reportsCompletedWithTheAnswerForA2xxReply() {
    MTransaction t = transaction("/api/ok.json");
    assertEquals(12, send(t));
    assertEquals("{\"data\":{}}", t.mResponse.response.get("body"));
    // Proves the handler saw the cookie set in transaction().
    assertEquals("_felix_session_id=abc", cookieSeen);
    assertFalse(t.mResponse.isError);
  }

  @Test
  public void reportsFailedForAnErrorStatusOrNoServer() {
    MTransaction broken = transaction("/api/broken.json");
    assertEquals(10, send(broken));
    assertTrue(broken.mResponse.isError);

    MTransaction unreachable = transaction("/api/ok.json");
    // Port 1 on loopback is expected to have nothing listening, so the connection fails before any
    // HTTP status exists.
    unreachable.url = "http://127.0.0.1:1/api/ok.json";
    assertEquals(10, send(unreachable));
    // For such an I/O failure the manager fills the error code itself as "exp_io", instead of
    // decoding a server body.
    assertEquals("exp_io", unreachable.mResponse.response.get("CO"));
  }

  private MTransaction transaction(String path) {
    // Request type 263 with no parameters encodes to an empty string (see MJsonEncoderTest), which
    // suits a GET with no body.
    MTransaction t = new MTransaction(263, new String[0], null);
    t.method = "GET";
    t.cookie = "_felix_session_id=abc";
    // Uses the port the system gave the server in startServer.
    t.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
    return t;
  }

  private int send(MTransaction t) {
    StateListener listener = new StateListener();
    MHttpManager.getInstance(decoder, new MJsonEncoder(), null, null, new SoftReference<Object>(this))
        .sendRequest(t, listener);
    // Still -1 if the manager never called handleThreadState.
    return listener.state;
  }

  private static void answer(com.sun.net.httpserver.HttpExchange exchange, int status, String body)
      throws java.io.IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    // Passing the exact byte count sends a fixed-length body; a length of 0 would instead mean a
    // chunked reply.
    exchange.sendResponseHeaders(status, bytes.length);
    // Closing the response stream ends the exchange and sends the reply.
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(bytes);
    }
  }

  private static byte[] readAll(InputStream is) {
    try {
      return is.readAllBytes();
    } catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static class StateListener implements ITaskRunnableStateListener {
    int state = -1;

    @Override public void setThread(Thread thread) {}
    @Override public void handleThreadState(Object runtask, int state) { this.state = state; }
    @Override public byte[] getByteBuffer() { return null; }
    @Override public void setByteBuffer(byte[] byteBuffer) {}
    @Override public URL getImageURL() { return null; }
    @Override public int getTargetWidth() { return 0; }
    @Override public int getTargetHeight() { return 0; }
    @Override public void setImage(Bitmap image) {}
  }
}
