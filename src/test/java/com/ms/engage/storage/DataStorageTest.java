/*
 * Round-trips records through the app's SQLite tables. Each test writes with a table's addRecord
 * into the database DBManager opens, clears the matching static cache, and reloads it with that
 * table's load method, so the assertions see only what came back from the database. @Before opens
 * one writable database on the Robolectric application and @After closes it. The message test
 * passes the same Crypto to both the write and the read.
 */
package com.ms.engage.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.model.CompanyInfoModel;

import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Colleagues, conversations and messages go into the app's SQLite tables and come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataStorageTest {
  private Context context;
  private SQLiteDatabase db;

  @Before
  public void open() {
    context = RuntimeEnvironment.getApplication();
    // This one writable connection is shared by every call in the test and closed in close().
    db = new DBManager(context).getWritableDatabase();
  }

  @After
  public void close() {
    db.close();
  }

  @Test
  public void colleagueComesBackFromUsersTable() {
    // Among the many positional arguments, "c7" comes back as the conversation id and "7" as the
    // cache key read below.
    UsersTable.addRecord(db, "c7", "Ann Lee", "", "7", "", "ann@example.com", "", "", "1", "Y", "N", "0", "0",
        "Online", "3", new Vector<>(), new Vector<>(), new Vector<>(), "U", "", "", 0L, "ann@example.com");
    // Clearing the cache first means the user found after loadToCache can only have come from the
    // table.
    MAColleaguesCache.master.clear();
    UsersTable.loadToCache(db);
    EngageUser user = (EngageUser) MAColleaguesCache.master.get("7");
    assertNotNull(user);
    assertEquals("Ann Lee", user.name);
    assertEquals("c7", user.conversationId);
  }

  @Test
  public void conversationComesBackWithItsLastMessage() {
    Project team = new Project("g1", "Design");
    // The last message's body is the bytes of "hello", which are expected back as the
    // conversation's lastMessage text.
    team.lastMessage = new MMessage("7", "m1", "hello".getBytes(), (byte) 0, (byte) 1, 1000L, "Ann");
    MAConversationTable.addRecord(db, team);
    MAConversationCache.master.clear();
    // The cache is keyed by the project's id, so the conversation is looked up as "g1".
    MAConversationTable.loadToCache(db, context);
    MConversation conv = MAConversationCache.master.get("g1");
    assertNotNull(conv);
    assertEquals("Design", conv.name);
    assertEquals("hello", conv.lastMessage.toString());
  }

  @Test
  public void messageComesBackDecrypted() {
    // The same Crypto instance writes and reads, so loadMessages can turn the stored bytes back
    // into "hi there".
    Crypto crypto = new Crypto(context);
    MAMessagesTable.addRecord(db, "conv1", "hi there".getBytes(), "5000", "7", "0", "1", 5000L, "Ann", null,
        MMessage.FULL_ACK, 0, false, crypto, "", "", "0", 0);
    // The list is raw, so each element is cast to EngageMMessage before its text is read.
    ArrayList messages = MAMessagesTable.loadMessages(db, "conv1", crypto, 0L, context);
    assertEquals(1, messages.size());
    assertEquals("hi there", ((EngageMMessage) messages.get(0)).toString());
  }

  @Test
  public void companyPagesKeepTheirCoverColours() {
    for (String id : new String[] {"p1", "p2"}) {
      // Two pages, "p1" and "p2", both get cover colour 2, and both must keep it after the reload.
      CompanyInfoModel page = new CompanyInfoModel(id, "News " + id, "1", false, false, false, true, "", id);
      page.coverColor = 2;
      CompanyInfoTable.addRecord(db, page);
    }
    // The root's subpages are static, so they are cleared before the load and again at the end to
    // keep other tests unaffected.
    Cache.rootCompanyInfo.subpages.clear();
    CompanyInfoTable.loadCompanyInfoToCache(db);
    assertEquals(2, Cache.rootCompanyInfo.subpages.size());
    assertEquals(2, ((CompanyInfoModel) Cache.rootCompanyInfo.subpages.get(0)).coverColor);
    assertEquals(2, ((CompanyInfoModel) Cache.rootCompanyInfo.subpages.get(1)).coverColor);
    Cache.rootCompanyInfo.subpages.clear();
  }
}
