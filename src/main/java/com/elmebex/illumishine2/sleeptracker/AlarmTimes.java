/*
 * Holds three Calendar values for alarm, early alarm and current time behind plain accessors; the
 * references are stored and returned as given, so caller and holder share the same objects.
 */
package com.elmebex.illumishine2.sleeptracker;

import java.util.Calendar;

public class AlarmTimes {
    Calendar alarmTime;
    Calendar currentTime;
    Calendar earlyAlarmTime;

    public Calendar getAlarmTime() {
        return alarmTime;
    }
    public void setAlarmTime(Calendar alarmTime) {
        this.alarmTime = alarmTime;
    }
    public Calendar getEarlyAlarmTime() {
        return earlyAlarmTime;
    }
    public void setEarlyAlarmTime(Calendar earlyAlarmTime) {
        this.earlyAlarmTime = earlyAlarmTime;
    }
    public Calendar getCurrentTime() {
        return currentTime;
    }
    public void setCurrentTime(Calendar currentTime) {
        this.currentTime = currentTime;
    }
    
    
    
}
