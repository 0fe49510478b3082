package com.melbelio.jinxingda.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormater {

    /**
     * A time as "yyyyMMdd_HHmmss", used in photo names.
     */
    public static String formatYMD_HMS(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }

    /**
     * Seconds of recording as "HH:mm:ss": 3725 gives "01:02:05".
     */
    public static String showRecordingTimeFormat(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
