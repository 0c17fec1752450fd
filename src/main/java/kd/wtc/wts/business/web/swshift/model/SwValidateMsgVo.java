/*
 * One result of a shift application bill check; entry id and seq are 0 for the whole bill.
 */
package kd.wtc.wts.business.web.swshift.model;

import kd.bos.entity.validate.ErrorLevel;

/**
 * Immutable; every field is set once in the constructor.
 */
public class SwValidateMsgVo {
    private final long billId;
    /**
     * 0, together with entrySeq, for a message on the whole bill, as the attachment check writes;
     * the archive check fills both from the entry.
     */
    private final long entryId;
    private final int entrySeq;
    private final ErrorLevel errorLevel;
    private final String failMsg;

    public SwValidateMsgVo(long billId, long entryId, int entrySeq, ErrorLevel errorLevel, String failMsg) {
        this.billId = billId;
        this.entryId = entryId;
        this.entrySeq = entrySeq;
        this.errorLevel = errorLevel;
        this.failMsg = failMsg;
    }

    public long getBillId() {
        return billId;
    }

    public long getEntryId() {
        return entryId;
    }

    public int getEntrySeq() {
        return entrySeq;
    }

    public ErrorLevel getErrorLevel() {
        return errorLevel;
    }

    public String getFailMsg() {
        return failMsg;
    }
}
