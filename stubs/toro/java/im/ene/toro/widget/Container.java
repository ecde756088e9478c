// A small stand-in for the video autoplay library toro (im.ene.toro, not served here), written from this
// project's calls: a RecyclerView that manages the ToroPlayer items it shows. When scrolling stops, or
// items come and go, it asks its PlayerSelector which of the players that want to play should play,
// plays those (initializing each from its saved PlaybackInfo first) and pauses the others; a player whose view is
// laid out anew asks again. A player leaving the screen has its PlaybackInfo saved and is released.
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Container extends RecyclerView {

    /** Chooses players among those the Container manages. */
    public interface Filter {
        boolean accept(@NonNull ToroPlayer player);

        Filter PLAYING = ToroPlayer::isPlaying;

        Filter MANAGING = player -> true;
    }

    private static final Comparator<ToroPlayer> BY_ORDER = (a, b) -> Integer.compare(a.getPlayerOrder(), b.getPlayerOrder());

    private final Set<ToroPlayer> managed = new LinkedHashSet<>();
    private final Set<ToroPlayer> initialized = new HashSet<>();
    private final Map<Object, PlaybackInfo> savedInfo = new LinkedHashMap<>();
    private PlayerSelector playerSelector = PlayerSelector.DEFAULT;
    private CacheManager cacheManager;
    private final Runnable updateRunnable = this::dispatchUpdate;
    // a player's view laid out anew (shown once its address came, or moved) asks again which players play
    private final View.OnLayoutChangeListener playerLaidOut = (v, l, t, r, b, oldL, oldT, oldR, oldB) -> scheduleUpdate();

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlayerSelector(@Nullable PlayerSelector playerSelector) {
        if (this.playerSelector == playerSelector) return;
        this.playerSelector = playerSelector;
        dispatchUpdate();
    }

    public void setCacheManager(@Nullable CacheManager cacheManager) {
        if (this.cacheManager == cacheManager) return;
        savedInfo.clear();
        this.cacheManager = cacheManager;
    }

    /** The players this Container manages that the filter accepts, by player order. */
    @NonNull
    public List<ToroPlayer> filterBy(Filter filter) {
        List<ToroPlayer> result = new ArrayList<>();
        for (ToroPlayer player : managed) {
            if (filter.accept(player)) result.add(player);
        }
        Collections.sort(result, BY_ORDER);
        return result;
    }

    /** The saved state of the player at this order, or a fresh one when none is saved. */
    @NonNull
    public PlaybackInfo getPlaybackInfo(int order) {
        Object key = keyFor(order);
        PlaybackInfo info = key == null ? null : savedInfo.get(key);
        return info != null ? info : new PlaybackInfo();
    }

    public void savePlaybackInfo(int order, @Nullable PlaybackInfo playbackInfo) {
        Object key = keyFor(order);
        if (key == null) return;
        if (playbackInfo == null) savedInfo.remove(key);
        else savedInfo.put(key, playbackInfo);
    }

    /** The orders of the players whose state is saved. */
    @NonNull
    public List<Integer> getSavedPlayerOrders() {
        List<Integer> orders = new ArrayList<>();
        for (Object key : savedInfo.keySet()) {
            Integer order = cacheManager != null ? cacheManager.getOrderForKey(key) : (Integer) key;
            if (order != null) orders.add(order);
        }
        return orders;
    }

    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            managed.add((ToroPlayer) holder);
            ((ToroPlayer) holder).getPlayerView().addOnLayoutChangeListener(playerLaidOut);
            scheduleUpdate();
        }
    }

    @Override
    public void onChildDetachedFromWindow(@NonNull View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            ToroPlayer player = (ToroPlayer) holder;
            player.getPlayerView().removeOnLayoutChangeListener(playerLaidOut);
            if (managed.remove(player)) releasePlayer(player);
            scheduleUpdate(); // another (the row that replaced it) may play now
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) dispatchUpdate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) scheduleUpdate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateRunnable);
        for (ToroPlayer player : new ArrayList<>(managed)) releasePlayer(player);
        managed.clear();
        super.onDetachedFromWindow();
    }

    private void scheduleUpdate() {
        removeCallbacks(updateRunnable);
        post(updateRunnable);
    }

    /** Plays what the selector picks among the players that want to play, and pauses the rest. */
    private void dispatchUpdate() {
        if (getScrollState() != SCROLL_STATE_IDLE) return;
        List<ToroPlayer> candidates = new ArrayList<>();
        for (ToroPlayer player : managed) {
            if (player.wantsToPlay()) candidates.add(player);
        }
        Collections.sort(candidates, BY_ORDER);
        Collection<ToroPlayer> toPlay = playerSelector == null ? Collections.emptyList()
                : playerSelector.select(this, Collections.unmodifiableList(candidates));
        for (ToroPlayer player : filterBy(Filter.MANAGING)) {
            if (!toPlay.contains(player) && player.isPlaying()) {
                savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                player.pause();
            }
        }
        for (ToroPlayer player : toPlay) {
            if (!managed.contains(player)) continue;
            if (initialized.add(player)) player.initialize(this, getPlaybackInfo(player.getPlayerOrder()));
            if (!player.isPlaying()) player.play();
            // a player with nothing to play yet (no address) built none: it is initialized again next time
            if (!player.isPlaying()) initialized.remove(player);
        }
    }

    private void releasePlayer(ToroPlayer player) {
        if (initialized.remove(player)) {
            savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            if (player.isPlaying()) player.pause();
            player.release();
        }
    }

    private Object keyFor(int order) {
        if (order < 0) return null;
        return cacheManager != null ? cacheManager.getKeyForOrder(order) : Integer.valueOf(order);
    }
}
