// A small stand-in for the video autoplay library toro (im.ene.toro, not served here), written from this
// project's calls: picks which of the players that want to play a Container plays.
package im.ene.toro;

import androidx.annotation.NonNull;

import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public interface PlayerSelector {

    /** items: the players that want to play, ordered by player order. */
    @NonNull
    Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> items);

    /** The first candidate plays. */
    PlayerSelector DEFAULT = (container, items) -> {
        List<ToroPlayer> selected = new ArrayList<>();
        if (!items.isEmpty()) selected.add(items.get(0));
        return selected;
    };

    /** The candidate with the largest visible share of its view plays. */
    PlayerSelector BY_AREA = (container, items) -> {
        ToroPlayer best = null;
        float bestOffset = -1f;
        for (ToroPlayer item : items) {
            float offset = ToroUtil.visibleAreaOffset(item, container);
            if (offset > bestOffset) {
                best = item;
                bestOffset = offset;
            }
        }
        List<ToroPlayer> selected = new ArrayList<>();
        if (best != null) selected.add(best);
        return selected;
    };

    /** Nothing plays. */
    PlayerSelector NONE = (container, items) -> Collections.emptyList();
}
