/*
 * Holds one mutable snapshot of settings and status: alarm, sleep timer, power nap, volume, media,
 * light, firmware details, connection and which modes are running. Each field has a default and a
 * plain getter and setter with no checks, so any value stored is returned as is. The fields are
 * package-private, so code in the same package can also read and write them without the accessors.
 */
package com.elmebex.illumishine2.sleeptracker;

public class MachineSettings {
    // ALARM SETTINGS
    boolean alarmOn = false;
    /**
     * Hour and minute are separate ints starting at 0; nothing here limits them to clock ranges.
     */
    int alarmHour = 0;
    int alarmMinute = 0;
    int alarmVolume = 0;
    /**
     * Mode and music numbers are plain ints whose meaning is not defined in this class.
     */
    int alarmMode = 0;
    /**
     * Starts at 875, the same default as radioFrequency below; the two are stored independently.
     */
    int alarmRadioFrequency = 875;
    int alarmMusicNo = 0;

    // SLEEP TIMER
    boolean sleepOn = false;
    /**
     * Stays 0 until set; sleepOn is a separate flag, so a time can be kept while the timer is off.
     */
    int sleepTime = 0;

    // POWER NAP
    boolean snoozeOn = false;
    /**
     * Brightness and duration both start at 0 and accept any int.
     */
    int wuLightBrightness = 0;
    int wuLightDuration = 0;
    boolean soothingMusicOn = false;
    /**
     * Kept apart from soothingMusicOn, so the number survives while the music is off.
     */
    int soothingMusicNo = 0;

    // VOLUME
    int volume;

    // MEDIA
    boolean lineInPluggedIn = false;
    /**
     * radioOn and radioFrequency change independently; the frequency keeps its value while the
     * radio is off.
     */
    boolean radioOn = false;
    int radioFrequency = 875;

    // LIGHT
    boolean lightOn = false;
    /**
     * lightMode is the only light field that starts at 1 rather than 0 or false.
     */
    int lightMode = 1;
    int lightBrightness = 0;
    /**
     * Each colour channel is a separate int starting at 0; no range is enforced here, so callers
     * decide the limits.
     */
    int lightRed = 0;
    int lightGreen = 0;
    int lightBlue = 0;

    // FIRMWARE INFO
    String firmwareCountry = "U";
    /**
     * Defaults to 0.0 until a value is stored; firmwareCountry above starts as "U".
     */
    double firmwareVersion = 0.0;
    
    // BLUETOOTH/uAPP STATUS
    boolean deviceConnected = false;

    // AMBISYSTEMMODE
    boolean alarmGoing = false;
    /**
     * The Going flags are separate from the matching On flags above, and nothing here keeps each
     * pair in step.
     */
    boolean sleepGoing = false;
    boolean snoozeGoing = false;

    /**
     * volume has no initializer, so Java gives it 0 until setVolume is called.
     */
    public int getVolume() {
        return volume;
    }
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }
    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }
    public int getAlarmHour() {
        return alarmHour;
    }
    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }
    public int getAlarmMinute() {
        return alarmMinute;
    }
    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }
    public int getAlarmVolume() {
        return alarmVolume;
    }
    public void setAlarmVolume(int alarmVolume) {
        this.alarmVolume = alarmVolume;
    }
    public int getAlarmMode() {
        return alarmMode;
    }
    public void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }
    public int getAlarmRadioFrequency() {
        return alarmRadioFrequency;
    }
    public void setAlarmRadioFrequency(int alarmRadioFrequency) {
        this.alarmRadioFrequency = alarmRadioFrequency;
    }
    public int getAlarmMusicNo() {
        return alarmMusicNo;
    }
    public void setAlarmMusicNo(int alarmMusicNo) {
        this.alarmMusicNo = alarmMusicNo;
    }
    public boolean isSleepOn() {
        return sleepOn;
    }
    public void setSleepOn(boolean sleepOn) {
        this.sleepOn = sleepOn;
    }
    public int getSleepTime() {
        return sleepTime;
    }
    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }
    public boolean isSnoozeOn() {
        return snoozeOn;
    }
    public void setSnoozeOn(boolean snoozeOn) {
        this.snoozeOn = snoozeOn;
    }
    public int getWuLightBrightness() {
        return wuLightBrightness;
    }
    public void setWuLightBrightness(int wuLightBrightness) {
        this.wuLightBrightness = wuLightBrightness;
    }
    public int getWuLightDuration() {
        return wuLightDuration;
    }
    public void setWuLightDuration(int wuLightDuration) {
        this.wuLightDuration = wuLightDuration;
    }
    public boolean isSoothingMusicOn() {
        return soothingMusicOn;
    }
    public void setSoothingMusicOn(boolean soothingMusicOn) {
        this.soothingMusicOn = soothingMusicOn;
    }
    public int getSoothingMusicNo() {
        return soothingMusicNo;
    }
    public void setSoothingMusicNo(int soothingMusicNo) {
        this.soothingMusicNo = soothingMusicNo;
    }
    public boolean isLineInPluggedIn() {
        return lineInPluggedIn;
    }
    public void setLineInPluggedIn(boolean lineInPluggedIn) {
        this.lineInPluggedIn = lineInPluggedIn;
    }
    public boolean isRadioOn() {
        return radioOn;
    }
    public void setRadioOn(boolean radioOn) {
        this.radioOn = radioOn;
    }
    public int getRadioFrequency() {
        return radioFrequency;
    }
    public void setRadioFrequency(int radioFrequency) {
        this.radioFrequency = radioFrequency;
    }
    public boolean isLightOn() {
        return lightOn;
    }
    public void setLightOn(boolean lightOn) {
        this.lightOn = lightOn;
    }
    public int getLightMode() {
        return lightMode;
    }
    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }
    public int getLightBrightness() {
        return lightBrightness;
    }
    public void setLightBrightness(int lightBrightness) {
        this.lightBrightness = lightBrightness;
    }
    public int getLightRed() {
        return lightRed;
    }
    public void setLightRed(int lightRed) {
        this.lightRed = lightRed;
    }
    public int getLightGreen() {
        return lightGreen;
    }
    public void setLightGreen(int lightGreen) {
        this.lightGreen = lightGreen;
    }
    public int getLightBlue() {
        return lightBlue;
    }
    public void setLightBlue(int lightBlue) {
        this.lightBlue = lightBlue;
    }
    public String getFirmwareCountry() {
        return firmwareCountry;
    }
    public void setFirmwareCountry(String firmwareCountry) {
        this.firmwareCountry = firmwareCountry;
    }
    public double getFirmwareVersion() {
        return firmwareVersion;
    }
    public void setFirmwareVersion(double firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Starts false and changes only through this setter or a direct field write from the same
     * package.
     */
    public boolean isDeviceConnected() {
        return deviceConnected;
    }
    public void setDeviceConnected(boolean deviceConnected) {
        this.deviceConnected = deviceConnected;
    }
    public boolean isAlarmGoing() {
        return alarmGoing;
    }
    public void setAlarmGoing(boolean alarmGoing) {
        this.alarmGoing = alarmGoing;
    }
    public boolean isSleepGoing() {
        return sleepGoing;
    }
    public void setSleepGoing(boolean sleepGoing) {
        this.sleepGoing = sleepGoing;
    }
    public boolean isSnoozeGoing() {
        return snoozeGoing;
    }
    public void setSnoozeGoing(boolean snoozeGoing) {
        this.snoozeGoing = snoozeGoing;
    }

}
