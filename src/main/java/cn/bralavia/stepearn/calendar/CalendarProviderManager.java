package cn.bralavia.stepearn.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import java.util.TimeZone;

/**
 * Writes events through the system calendar provider.
 */
public class CalendarProviderManager {

    private static final String ACCOUNT_NAME = "stepearn";

    /**
     * @return 0 added, -1 failed, -2 without calendar permission
     */
    public static int addCalendarEvent(Context context, CalendarEvent calendarEvent) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return -2;
        }
        try {
            return insertEvent(context.getContentResolver(), calendarEvent);
        } catch (Exception e) {
            // The provider rejects bad rows by throwing.
            return -1;
        }
    }

    private static int insertEvent(ContentResolver resolver, CalendarEvent calendarEvent) {
        long calendarId = obtainCalendarAccountId(resolver);
        if (calendarId == -1) {
            return -1;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, calendarEvent.getTitle());
        event.put(CalendarContract.Events.DESCRIPTION, calendarEvent.getDescription());
        event.put(CalendarContract.Events.EVENT_LOCATION, calendarEvent.getEventLocation());
        event.put(CalendarContract.Events.DTSTART, calendarEvent.getStart());
        // The provider wants a duration instead of an end for a recurring event.
        if (calendarEvent.getRRule() == null) {
            event.put(CalendarContract.Events.DTEND, calendarEvent.getEnd());
        } else {
            event.put(CalendarContract.Events.DURATION, "P" + (calendarEvent.getEnd() - calendarEvent.getStart()) / 1000 + "S");
            event.put(CalendarContract.Events.RRULE, calendarEvent.getRRule());
        }
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return -1;
        }
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarContract.Reminders.MINUTES, calendarEvent.getAdvanceTime());
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        return resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null ? -1 : 0;
    }

    /**
     * The first calendar on the device, or a new local one when there is none; -1 if neither.
     */
    private static long obtainCalendarAccountId(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#4EBBBF"));
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Only a sync adapter may create a calendar; a local account acts as its own.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri calendarUri = resolver.insert(uri, values);
        return calendarUri == null ? -1 : ContentUris.parseId(calendarUri);
    }
}
