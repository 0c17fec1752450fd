// Host stand-in: string helpers, handing on to commons-lang3.
package kd.hr.hbp.common.util;

public class HRStringUtils extends org.apache.commons.lang3.StringUtils {
}
