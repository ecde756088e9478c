/*
 * Feeds stanzas to PushParser as byte streams and checks the flat map it returns. The attributes
 * of the message element and of its nested element end up as keys of one map, next to the body
 * text and a pushType number.
 */
package com.ms.engage.communication;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushParserTest {

  @Test
  public void chatStanzaBecomesAChatPush() {
    String stanza = "<message to=\"c17\" from=\"12\" type=\"chat\" id=\"99\" msgID=\"1700000000123\""
        + " platform=\"1\" is_ack_required=\"false\" ack_type=\"\">"
        + "<mstag jid=\"s1\" userName=\"Ann Lee\" userId=\"12\" userImage=\"\"/>"
        + "<body>hello &lt;b&gt;</body></message>";
    HashMap map = PushParser.parse(new ByteArrayInputStream(stanza.getBytes()));
    // A message with type "chat" is expected to give push type 7.
    assertEquals(7, map.get("pushType"));
    assertEquals("c17", map.get("to"));
    assertEquals("12", map.get("from"));
    assertEquals("1700000000123", map.get("msgID"));
    assertEquals("Ann Lee", map.get("userName"));
    // The body's escaped entities come back as literal characters.
    assertEquals("hello <b>", map.get("body"));
  }

  @Test
  public void messageWithoutTypeKeepsItsBody() {
    String stanza = "<message to=\"c17\" from=\"12\" id=\"99\"><body>hello</body></message>";
    HashMap map = PushParser.parse(new ByteArrayInputStream(stanza.getBytes()));
    assertEquals("hello", map.get("body"));
    // Without a type attribute the push type is -1, yet the body is still read.
    assertEquals(-1, map.get("pushType"));
  }
}
