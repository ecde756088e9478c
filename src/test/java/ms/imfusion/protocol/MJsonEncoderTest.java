/*
 * Checks that JsonEncoder.getInstance keeps returning one shared MJsonEncoder. Request type 12
 * wraps user id, session id and payload, in that order, under "ms_request", while type 263 encodes
 * to an empty string.
 */
package ms.imfusion.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ms.engage.communication.JsonEncoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MJsonEncoderTest {

  @Test
  public void encodesAMessagingRequestAsAnMsRequestBody() {
    MJsonEncoder encoder = JsonEncoder.getInstance();
    assertSame(encoder, JsonEncoder.getInstance());
    assertEquals("{\"ms_request\":{\"userid\":\"u1\",\"sessionid\":\"s1\",\"xml\":\"<m/>\"}}",
        encoder.encode(12, new String[] {"u1", "s1", "<m/>"}, null));
    // A request type without a body (a GET) encodes to nothing
    assertEquals("", new MJsonEncoder().encode(263, new String[0], null));
  }
}
