// Stand-in for the attendance base app's date helpers.
package kd.wtc.wtbs.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class WTCDateUtils {
    public static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
