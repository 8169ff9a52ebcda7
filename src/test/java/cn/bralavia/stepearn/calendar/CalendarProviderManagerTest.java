/*
 * Tests CalendarProviderManager.addCalendarEvent against FakeCalendar, an in-memory provider
 * registered under the calendar authority. FakeCalendar stores every insert, whatever the table,
 * as a URI and values pair in two parallel lists. Each insert's id is its 1-based position in
 * those lists, and query reports that same position for each stored row under the asked path. So
 * ids count across tables: the first calendar, event and reminder get 1, 2 and 3. The test walks
 * the return codes -2, -1 and 0 by permission and by refusal, then reads the stored rows back.
 */
package cn.bralavia.stepearn.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarProviderManagerTest {

    /** The device's calendar provider, kept in memory; refuses inserts when asked to. */
    public static class FakeCalendar extends ContentProvider {
        /**
         * Index i of uris pairs with index i of values; insert appends to both together so the
         * pairing holds.
         */
        private final List<Uri> uris = new ArrayList<>();
        private final List<ContentValues> values = new ArrayList<>();
        /**
         * When true, insert stores nothing and returns null, which is how the manager sees a
         * failing provider.
         */
        boolean refuse;

        /**
         * Matches by path only, so a URI with an appended id or query would not count as the same
         * table.
         */
        public List<ContentValues> rows(Uri table) {
            List<ContentValues> rows = new ArrayList<>();
            // Rows come back in insert order, so get(0) is the first row inserted into that table.
            for (int i = 0; i < uris.size(); i++) if (uris.get(i).getPath().equals(table.getPath())) rows.add(values.get(i));
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Each matching row's single value is i + 1, the same id that insert returned for it,
            // so a found calendar has the id its insert gave it.
            for (int i = 0; i < uris.size(); i++) if (uris.get(i).getPath().equals(uri.getPath())) cursor.addRow(new Object[] {i + 1});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues row) {
            if (refuse) return null;
            uris.add(uri);
            values.add(row);
            // The id is the new list size: the third insert overall gets id 3, regardless of
            // table.
            return ContentUris.withAppendedId(uri, values.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues row, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void resultsByPermissionAndProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the fake under CalendarContract.AUTHORITY so the manager's resolver calls
        // reach it.
        FakeCalendar calendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        CalendarEvent daily = new CalendarEvent("签到", "", "", 1000, 1010, 5, "FREQ=DAILY;INTERVAL=1");

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // With only WRITE_CALENDAR granted the result is -2, and the check that follows shows no
        // calendar was created before giving up.
        assertEquals(-2, CalendarProviderManager.addCalendarEvent(app, daily));
        assertTrue(calendar.rows(CalendarContract.Calendars.CONTENT_URI).isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        calendar.refuse = true;
        // Both permissions are held but every insert returns null, giving -1.
        assertEquals(-1, CalendarProviderManager.addCalendarEvent(app, daily));

        // No calendar yet: a local one is made as its own sync adapter, and the event goes into it.
        calendar.refuse = false;
        assertEquals(0, CalendarProviderManager.addCalendarEvent(app, daily));
        ContentValues local = calendar.rows(CalendarContract.Calendars.CONTENT_URI).get(0);
        assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL, local.getAsString(CalendarContract.Calendars.ACCOUNT_TYPE));
        ContentValues event = calendar.rows(CalendarContract.Events.CONTENT_URI).get(0);
        // The local calendar was the first insert, so its id is 1.
        assertEquals(1L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("FREQ=DAILY;INTERVAL=1", event.getAsString(CalendarContract.Events.RRULE));
        // A recurring event is stored without DTEND even though the CalendarEvent carried an end
        // of 1010.
        assertNull(event.get(CalendarContract.Events.DTEND));
        ContentValues reminder = calendar.rows(CalendarContract.Reminders.CONTENT_URI).get(0);
        // The event was the second insert overall, id 2, and the reminder points at it.
        assertEquals(2L, (long) reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(5, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));

        // A single event keeps its end and goes into the existing calendar.
        assertEquals(0, CalendarProviderManager.addCalendarEvent(app, new CalendarEvent("会", "", "", 1000, 5000, 0, null)));
        // The query found the calendar made earlier, so no second calendar row was added.
        assertEquals(1, calendar.rows(CalendarContract.Calendars.CONTENT_URI).size());
        // The second event is index 1 in the events table; without an RRULE its end of 5000 is
        // kept.
        assertEquals(5000L, (long) calendar.rows(CalendarContract.Events.CONTENT_URI).get(1).getAsLong(CalendarContract.Events.DTEND));
    }
}
