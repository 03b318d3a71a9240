/*
 * Exercises DbHelper against a real SQLite database under Robolectric, covering its tabs, history,
 * bookmark and download tables. Results are read back through the helper's own getters, plus a raw
 * query for download columns that HistoryModel does not expose. The last test raises the schema
 * version by reflection to drive the upgrade path, then restores it.
 */
package com.obdalia.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdalia.model.HistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own helper.
     */
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

    private static HistoryModel tab(String id, String name) {
        HistoryModel m = new HistoryModel(name, "https://" + name + ".example/");
        m.setId(id);
        m.setImage(name + ".jpg");
        return m;
    }

    /** STATUS, MIME_TYPE and FILE_LENGHT of a download row (HistoryModel has no getters for them). */
    private String row(String id) {
        // The three columns are joined with spaces in SQL so one string compares them all; the id
        // must exist, or moveToFirst finds no row for getString to read.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT STATUS || ' ' || MIME_TYPE || ' ' || FILE_LENGHT FROM DOWNLOAD_TABLE WHERE ID = ?", new String[]{id})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void tabsInsertWithoutIdAndUpdateWithId() {
        long first = db.insertUpdateTabs(tab("", "a"));
        long second = db.insertUpdateTabs(tab("", "b"));
        assertEquals(first + 1, second);
        // Passing the first row's id updates it in place and returns that same id instead of
        // adding a third row.
        assertEquals(first, db.insertUpdateTabs(tab(first + "", "c")));
        assertEquals(2, db.getTabs().size());
        // The updated row sits at index 1, after the row with the higher id.
        HistoryModel updated = db.getTabs().get(1);
        assertEquals(first + "", updated.getId());
        assertEquals("https://c.example/", updated.getUrl());
        assertEquals("c.jpg", updated.getImage());
    }

    @Test
    public void historyAndBookmarksListNewestFirst() {
        db.insertHistory(new HistoryModel("old", "https://old.example/"));
        db.insertHistory(new HistoryModel("new", "https://new.example/"));
        db.insertBookMark(new HistoryModel("old", "https://old.example/"));
        db.insertBookMark(new HistoryModel("new", "https://new.example/"));
        for (java.util.List<HistoryModel> list : java.util.Arrays.asList(db.getHistory(), db.getBookMark())) {
            assertEquals("new", list.get(0).getName());
            assertEquals("https://old.example/", list.get(1).getUrl());
        }
    }

    @Test
    public void downloadsInsertCountUpdateDelete() {
        ContentValues v = new ContentValues();
        v.put(DbHelper.NAME, "f.pdf");
        v.put(DbHelper.URL, "https://d.example/f.pdf");
        v.put(DbHelper.MIME_TYPE, "application/pdf");
        v.put(DbHelper.FILE_LENGHT, 1234L);
        String id = db.insertDownload(v) + "";
        assertEquals(1, (int) db.existsDownloadFile("f.pdf"));
        // A bare prefix of the name counts nothing, so the match is on the whole name.
        assertEquals(0, (int) db.existsDownloadFile("f"));
        assertEquals("https://d.example/f.pdf", db.getDownloads().get(0).getUrl());
        // STATUS was not put in the values, so the row starts at 0.
        assertEquals("0 application/pdf 1234", row(id));
        db.updateDownloading(id, 1);
        assertEquals("1 application/pdf 1234", row(id));
        db.deleteDownloading(id);
        assertEquals(0, (int) db.existsDownloadFile("f.pdf"));
    }

    @Test
    public void clearResetsIdsAndAnUpgradeRecreatesEmptyTables() {
        db.insertHistory(new HistoryModel("a", "u"));
        db.insertHistory(new HistoryModel("b", "u"));
        db.insertBookMark(new HistoryModel("c", "u"));
        db.deleteTableData(DbHelper.HISTORY_TABLE);
        assertTrue(db.getHistory().isEmpty());
        // The next id is 1, so clearing also restarts the id sequence rather than only deleting
        // rows.
        assertEquals(1, db.insertHistory(new HistoryModel("d", "u")));

        assertTrue(db.existsTable(DbHelper.BOOKMARK_TABLE));
        assertFalse(db.existsTable("NO_TABLE"));
        db.close();
        ReflectionHelpers.setStaticField(DbHelper.class, "DATABASE_VERSION", 2); // the next open calls onUpgrade
        try {
            // The history row d and bookmark c added above are gone after this open, so the
            // upgrade recreates the tables empty.
            DbHelper upgraded = new DbHelper(RuntimeEnvironment.getApplication());
            for (String t : new String[]{DbHelper.HISTORY_TABLE, DbHelper.TABS_TABLE, DbHelper.DOWNLOAD_TABLE, DbHelper.BOOKMARK_TABLE}) {
                assertTrue(t, upgraded.existsTable(t));
            }
            assertTrue(upgraded.getHistory().isEmpty() && upgraded.getBookMark().isEmpty());
        } finally {
            // Restores the static field so later tests in the same run open at version 1 again.
            ReflectionHelpers.setStaticField(DbHelper.class, "DATABASE_VERSION", 1);
        }
    }
}
