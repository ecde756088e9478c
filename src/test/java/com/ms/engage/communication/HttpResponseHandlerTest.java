/*
 * Runs a real GET through the app's transaction queue against a local HTTP server. The server's
 * answer text is set by each test before the request. The cache-modified listener captures the
 * finished transaction, and send() polls until it arrives.
 */
package com.ms.engage.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A request through the app's queue, MHttpManager, JsonDecoder and HttpResponseHandler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpResponseHandlerTest {

  private HttpServer server;
  /**
   * Read by the server handler when the request comes in, so each test sets it before calling
   * send().
   */
  private String answer;
  private MTransaction received;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port, and the socket listens on loopback only.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/api/", exchange -> {
      byte[] body = answer.getBytes("UTF-8");
      exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
      // The status is always 200, so any error a test sees must come from the body alone.
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    // Initialised again before each test with the Robolectric application.
    TransactionQManager.getInstance().init(RuntimeEnvironment.getApplication());
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private MTransaction send() throws Exception {
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/chats/whats_new.json?time=0";
    ICacheModifiedListener listener = t -> {
      received = t;
      return t.mResponse;
    };
    // The listener is the one wrapped by the transaction. It records the transaction and hands
    // back its response unchanged.
    TransactionQManager.getInstance().addRoRToQueue(new Transaction(1, "GET", url, "", 67,
        new String[0], new HttpResponseHandler(), listener, null, 1));
    // Waits at most 200 × 25 ms = 5 s. Idling the main looper runs anything the queue posted to
    // the main thread, so a callback delivered there can still arrive.
    for (int i = 0; i < 200 && received == null; i++) {
      Thread.sleep(25);
      ShadowLooper.shadowMainLooper().idle();
    }
    assertNotNull("no answer reached the listener", received);
    return received;
  }

  @Test
  public void answerReachesTheListenerDecoded() throws Exception {
    answer = "{\"ms_response\":{\"data\":{\"count\":3,\"name\":\"x\"},"
        + "\"unread_count\":{\"unread_count\":2}}}";
    MResponse response = send().mResponse;
    assertFalse(response.isError);
    // Passes only if the decoder produces an Integer for 3: a Long 3 would not equal the boxed
    // int.
    assertEquals(3, ((HashMap) response.response.get("data")).get("count"));
    assertEquals(2, ((HashMap) response.response.get("unread_count")).get("unread_count"));
  }

  @Test
  public void errorAnswerIsReportedAsError() throws Exception {
    answer = "{\"ms_response\":{\"CO\":\"INVALID_SESSION\","
        + "\"error\":{\"status\":\"INVALID_SESSION\",\"message\":\"Invalid session\"}}}";
    MResponse response = send().mResponse;
    // Despite HTTP 200, the error object in the body has to turn the response into an error, with
    // its message and status copied over.
    assertTrue(response.isError);
    assertEquals("Invalid session", response.errorString);
    assertEquals("INVALID_SESSION", response.code);
  }
}
