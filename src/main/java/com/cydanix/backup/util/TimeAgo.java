/*
 * Turns a millisecond duration into a relative phrase such as "2 days, 3 hours ago". It divides
 * the duration by each unit from largest to smallest, keeps the remainder, and stops after a
 * chosen number of nonzero units. Unit names, the plural suffix, "ago" and "second" are looked up
 * in AllBackupAdapter.times_string when that map exists, and English words are used otherwise.
 */
package com.cydanix.backup.util;

import android.annotation.SuppressLint;

import com.cydanix.backup.AllBackupAdapter;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class TimeAgo {
	
	 /**
	  * The insertion order from year down to second is what makes the loop take the largest unit
	  * first; a year counts as 365 days and a month as 30.
	  */
	 public static final Map<String, Long> times = new LinkedHashMap<String, Long>();

	    static {
	        times.put("year", TimeUnit.DAYS.toMillis(365));
	        times.put("month", TimeUnit.DAYS.toMillis(30));
	        times.put("week", TimeUnit.DAYS.toMillis(7));
	        times.put("day", TimeUnit.DAYS.toMillis(1));
	        times.put("hour", TimeUnit.HOURS.toMillis(1));
	        times.put("minute", TimeUnit.MINUTES.toMillis(1));
	        times.put("second", TimeUnit.SECONDS.toMillis(1));
	    }

	    /**
	     * Example: for 90061000 ms with maxLevel 2, year, month and week give 0 and are skipped;
	     * day gives 1 and leaves 3661000; hour gives 1, level reaches 2 and the loop stops, giving
	     * "1 day, 1 hour ago". Only nonzero units raise level.
	     */
	    public static String toRelative(long duration, int maxLevel) {
	        StringBuilder res = new StringBuilder();
	        int level = 0;
	        String ago = null;
	        String second = null;
	        for(Map.Entry<String, Long> time : times.entrySet()) {
	            long timeDelta = duration / time.getValue();
	            String plural = null;
	            String unit = null;
	            if (AllBackupAdapter.times_string!=null) {
	            	unit = AllBackupAdapter.times_string.get(time.getKey());
	            	plural = AllBackupAdapter.times_string.get("s");
	            }
	            if(timeDelta > 0) {
	            	// The plural suffix is added only when the count is above 1, so the result
	            	// reads "1 day" but "2 days".
	            	res.append(timeDelta).append(" ")
	            		.append((unit!=null)?unit:time.getKey())
	            		.append((timeDelta > 1)?(plural!=null)?plural:"s":"")
	            		.append(", ");
	                duration -= time.getValue() * timeDelta;
	                level++;
	            }
	            if(level == maxLevel) {
	                break;
	            }
	        }
	        if (AllBackupAdapter.times_string!=null) {
            	ago = AllBackupAdapter.times_string.get("ago");
            	second = AllBackupAdapter.times_string.get("second");
            }
	        // A duration under one second, or a negative one, adds no unit, so it produces the
	        // zero-seconds phrase.
	        if("".equals(res.toString())) {
	            return "0 " + (second!=null?second + " " + ago:"second ago");
	        } else {
	            // Removes the trailing ", " left by the last unit before appending the "ago" word.
	            res.setLength(res.length() - 2);
	            res.append(" ").append(ago!=null?ago:"ago");
	        }
	        return res.toString();
	    }

	    public static String toRelative(long duration) {
	        // Passes all seven units as the limit, so every nonzero unit is shown.
	        return toRelative(duration, times.size());
	    }

	    public static String toRelative(Date start, Date end) {
	        // The assert only runs when assertions are enabled; otherwise a start after end gives
	        // a negative duration and the zero-seconds phrase.
	        assert(!start.after(end));
	        return toRelative(end.getTime() - start.getTime());
	    }

	    public static String toRelative(Date start, Date end, int level) {
	        assert(!start.after(end));
	        return toRelative(end.getTime() - start.getTime(), level);
	    }

}
