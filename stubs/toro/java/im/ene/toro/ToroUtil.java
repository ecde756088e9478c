// A small stand-in for the video autoplay library toro (im.ene.toro, not served here), written from this
// project's calls.
package im.ene.toro;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;

public final class ToroUtil {

    private ToroUtil() {
    }

    /** The share (0..1) of the player's view that is visible on screen. */
    public static float visibleAreaOffset(@NonNull ToroPlayer player, ViewParent container) {
        View playerView = player.getPlayerView();
        Rect drawRect = new Rect();
        playerView.getDrawingRect(drawRect);
        int drawArea = drawRect.width() * drawRect.height();
        Rect playerRect = new Rect();
        boolean visible = playerView.getGlobalVisibleRect(playerRect, new Point());
        float offset = 0f;
        if (visible && drawArea > 0) {
            offset = playerRect.width() * playerRect.height() / (float) drawArea;
        }
        return offset;
    }
}
