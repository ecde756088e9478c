/*
 * Exercises MARecentDatabase on an in-memory Room database built with main-thread queries allowed,
 * so each DAO call runs synchronously in the test. The first test stores rows of two types and
 * checks that deleteByType removes only the named type. The second installs the database as the
 * companion's shared instance, stores one Feed, and checks that restoreFeed files it into the
 * FeedsCache lists.
 */
package com.ms.engage.room;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.room.entites.RecentModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recent-items DAO stores rows per type and deletes one type only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoomDaoTest {

  @Test
  public void recentDaoKeepsTypesApart() {
    MARecentDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MARecentDatabase.class)
        .allowMainThreadQueries().build();
    RecentModelDao dao = db.recentDao();
    ArrayList<RecentModel> rows = new ArrayList<>();
    rows.add(new RecentModel("Project", "{\"id\":\"1\"}"));
    rows.add(new RecentModel("MediaGalleryItem", "{\"id\":\"2\"}"));
    dao.insertAll(rows);
    dao.deleteByType("MediaGalleryItem");
    // The "Project" row survives the delete of "MediaGalleryItem", so the delete is filtered by
    // type.
    assertEquals(1, dao.getAll("Project").size());
    assertEquals(0, dao.getAll("MediaGalleryItem").size());
    db.close();
  }

  @Test
  public void aRestoredAnnouncementIsListedOnce() {
    MARecentDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MARecentDatabase.class)
        .allowMainThreadQueries().build();
    // restoreFeed reads through the companion's database, so this in-memory instance must be
    // installed first; finally sets it back to null.
    MARecentDatabase.Companion.setDatabase(db);
    try {
      Feed feed = Feed.getIntance("f1");
      // The type string names two feed kinds separated by '|', and the test expects the restored
      // feed to appear once in each matching list.
      feed.feedDBType = "POST_ALL_FEED|ANNOUNCEMENT_POST_FEED|";
      db.feedModelDao().insert(feed);
      // postAll is emptied first so that the count of 1 below comes from restoreFeed alone.
      FeedsCache.postAll.clear();
      MARecentDatabase.Companion.restoreFeed(RuntimeEnvironment.getApplication());
      assertEquals(1, FeedsCache.postAll.size());
      assertEquals(1, FeedsCache.postAnnouncement.size());
    } finally {
      // Undoes all the static state this test touched: both cache lists, the "f1" entry of the
      // master feed list, and the companion's database.
      FeedsCache.postAll.clear();
      FeedsCache.postAnnouncement.clear();
      FeedsCache.getMasterFeedsList().remove("f1");
      MARecentDatabase.Companion.setDatabase(null);
      db.close();
    }
  }
}
