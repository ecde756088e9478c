/*
 * Checks that the vector finds and removes models by their id string: an unknown id gives null,
 * removing the same id twice gives null the second time, and the remaining model moves to index 0.
 */
package ms.imfusion.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ms.imfusion.model.MUser;
import org.junit.Test;

public class MModelVectorTest {

  @Test
  public void findsAndRemovesModelsByTheirId() {
    MModelVector list = new MModelVector();
    MUser ann = new MUser("7", "Ann");
    MUser bob = new MUser("9", "Bob");
    list.add(ann);
    list.add(bob);

    assertSame(bob, list.getElement("9"));
    assertNull(list.getElement("8"));

    assertSame(ann, list.remove("7"));
    assertNull(list.remove("7"));
    assertEquals(1, list.size());
    assertSame(bob, list.get(0));
  }
}
