// Host stand-in: a transaction over the in-memory store. The outermost handle takes a snapshot of
// the store; when it closes after any handle was marked for rollback, the snapshot comes back.
package kd.bos.db.tx;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TXHandle implements AutoCloseable {
    private static int depth;
    private static boolean rollback;
    private static Runnable restore;

    TXHandle() {
        if (depth++ == 0) {
            rollback = false;
            restore = HRBaseServiceHelper.snapshot();
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (--depth == 0 && rollback) {
            restore.run();
        }
    }
}
