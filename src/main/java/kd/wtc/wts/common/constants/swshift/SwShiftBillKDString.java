/*
 * Texts of the shift application bill that more than one class shows.
 */
package kd.wtc.wts.common.constants.swshift;

import kd.bos.dataentity.resource.ResManager;

public final class SwShiftBillKDString {

    private SwShiftBillKDString() {
    }

    /**
     * The row label put in front of a row's message.
     */
    public static String entryIndex(String seq) {
        return String.format(ResManager.loadKDString("第%s行：", "SwShiftBillKDString_0", "wtc-wts-common", new Object[]{}), seq);
    }

    /**
     * The message for a bill without rows.
     */
    public static String minEntryNumTip() {
        return ResManager.loadKDString("至少需要一行分录。", "SwShiftBillKDString_1", "wtc-wts-common", new Object[]{});
    }
}
