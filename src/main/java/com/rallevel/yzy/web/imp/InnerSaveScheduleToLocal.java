/*
 * Saves an event from H5 JSON into the system calendar. saveScudule casts the context to an
 * Activity, switches to the UI thread and asks for read and write calendar permission. Only when
 * every requested permission is granted does it parse the JSON, call insertEvent and toast the
 * outcome. insertEvent first asks getCalendarId for a writable calendar, which falls back to
 * creating a local one, then fills one Events row from the JSON fields. A denied request only
 * shows a toast.
 */
package com.rallevel.yzy.web.imp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.web.bridge.BaseJSInterface;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 把H5的日程存进系统日历。data: {"title", "description", "location", "startTime", "endTime"}，
 * 时间为毫秒数或 "yyyy-MM-dd HH:mm[:ss]"，没有 endTime 时按一小时算。没有可写的日历时先建一个本地日历。
 */
public class InnerSaveScheduleToLocal implements BaseJSInterface.SaveScuduleToLocalInterface {
    /**
     * Used as the calendar name, account name and owner account of the created local calendar, and
     * again in the sync adapter URI, so all of them match.
     */
    private static final String ACCOUNT_NAME = "local_schedule";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long ONE_HOUR = 60 * 60 * 1000L;

    @Override
    public void saveScudule(final Context context, final String data) {
        // The caller must pass an Activity; any other Context type throws ClassCastException here.
        final Activity activity = (Activity) context;
        // The permission request runs on the UI thread through runOnUiThread, so this method can
        // be called from any thread and returns before the result arrives.
        activity.runOnUiThread(() -> XXPermissions.with(activity)
                .permission(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR})
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // With only a partial grant this branch inserts nothing and shows no
                        // toast.
                        if (allGranted) {
                            // The JSON string is parsed only after permission is granted;
                            // insertEvent returns false when no calendar id can be found or
                            // created, or when the insert yields no URI.
                            boolean saved = insertEvent(context.getContentResolver(), JSON.parseObject(data));
                            ToastUtil.showToast(context, saved ? "日程已添加到日历" : "日程添加失败");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        ToastUtil.showToast(context, "没有日历权限，无法添加日程");
                    }
                }));
    }

    /**
     * Builds one Events row and reports whether the provider answered the insert with a URI.
     */
    private boolean insertEvent(ContentResolver resolver, JSONObject json) {
        // Resolved before the JSON is read: a result of -1 ends with false, since an event row
        // cannot be stored without a calendar id.
        long calendarId = getCalendarId(resolver);
        if (calendarId < 0) {
            return false;
        }
        // fastjson's getDate turns either epoch milliseconds or a date string into a Date.
        Date start = json.getDate("startTime");
        Date end = json.getDate("endTime");
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, json.getString("title"));
        event.put(CalendarContract.Events.DESCRIPTION, json.getString("description"));
        event.put(CalendarContract.Events.EVENT_LOCATION, json.getString("location"));
        event.put(CalendarContract.Events.DTSTART, start.getTime());
        // Without endTime the event lasts one hour: a start of 1,700,000,000,000 gives an end of
        // 1,700,003,600,000.
        event.put(CalendarContract.Events.DTEND, end == null ? start.getTime() + ONE_HOUR : end.getTime());
        // The device's default zone is recorded, while DTSTART and DTEND stay absolute UTC
        // milliseconds.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return resolver.insert(CalendarContract.Events.CONTENT_URI, event) != null;
    }

    /**
     * 第一个可写日历的 id；没有时建本地日历，失败返回 -1
     */
    private long getCalendarId(ContentResolver resolver) {
        // Looks for any calendar whose access level is at least contributor, meaning events may be
        // written into it; try-with-resources closes the cursor before the fallback runs.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null)) {
            // Takes the first row in provider order, with no sort; a null cursor or an empty
            // result falls through to creating a calendar.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        // Creates a visible local calendar with owner access, which passes the access-level filter
        // above, so later lookups return a row instead of creating another calendar.
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "日程");
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The Calendar Provider accepts new calendars only from a sync adapter, so the URI carries
        // CALLER_IS_SYNCADAPTER together with the same account name and local account type as the
        // values.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = resolver.insert(uri, calendar);
        // parseId reads the trailing numeric segment of the returned URI as the new calendar id; a
        // null result yields -1, which insertEvent treats as failure.
        return created == null ? -1 : ContentUris.parseId(created);
    }
}
