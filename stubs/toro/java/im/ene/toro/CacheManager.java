// A small stand-in for the video autoplay library toro (im.ene.toro, not served here), written from this
// project's calls: maps a player's order to a stable key so a Container keeps playback states per item.
package im.ene.toro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CacheManager {

    @Nullable
    Object getKeyForOrder(int order);

    @Nullable
    Integer getOrderForKey(@NonNull Object key);
}
