// Stand-in for Android-PickerView's WheelTime: date/time wheels in a host view, obfuscated names as called.
package com.bigkoo.pickerview.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds a full date and time; the wheels of the type (hour and minute for HOURS_MINS) change
 * their part of it, the rest stays as last set. The host view must be a ViewGroup.
 */
public class WheelTime {
    /** The format of a(): "yyyy-MM-dd HH:mm". */
    public static DateFormat a = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    public enum Type {
        HOURS_MINS
    }

    /** Screen width in pixels, set by the caller; the wheel text is sized by it. */
    public int b;

    private final ViewGroup host;
    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;
    private int year;
    /** Zero-based, as in Calendar. */
    private int month;
    private int day;

    /** HOURS_MINS, the one type, shows an hour and a minute wheel. */
    public WheelTime(View view, Type type) {
        this.host = Wheels.host(view);
    }

    /** First year of a year wheel. HOURS_MINS, the one type here, has none, so this changes nothing. */
    public static void a(int startYear) {
    }

    /** Last year of a year wheel; changes nothing, as a(int). */
    public static void b(int endYear) {
    }

    /** Sets the date and time shown; month is zero-based. */
    public void a(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        if (hourWheel == null) {
            hourWheel = Wheels.add(host, 0, 23, null);
            minuteWheel = Wheels.add(host, 0, 59, null);
            NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format(Locale.US, "%02d", value);
                }
            };
            hourWheel.setFormatter(twoDigits);
            minuteWheel.setFormatter(twoDigits);
        }
        Wheels.textSize(hourWheel, b);
        Wheels.textSize(minuteWheel, b);
        hourWheel.setValue(hour);
        minuteWheel.setValue(minute);
    }

    /** The date and time chosen, in the format of a. */
    public String a() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                year, month + 1, day, hourWheel.getValue(), minuteWheel.getValue());
    }
}
