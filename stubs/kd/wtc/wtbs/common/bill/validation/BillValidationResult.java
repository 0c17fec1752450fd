// Stand-in for the attendance base app's bill check result: errors on bills (row -1) and rows.
package kd.wtc.wtbs.common.bill.validation;

import java.util.ArrayList;
import java.util.List;

public class BillValidationResult {
    private final List<ErrorInfo> errors = new ArrayList<>();

    public void addMainEntityError(int rowIndex, long billId, String message, String fieldKey) {
        errors.add(new ErrorInfo(rowIndex, billId, message));
    }

    public void addEntryError(int rowIndex, long billId, long entryId, String message, String fieldKey) {
        errors.add(new ErrorInfo(rowIndex, billId, message));
    }

    public void merge(BillValidationResult other) {
        errors.addAll(other.errors);
    }

    public List<ErrorInfo> getErrors() {
        return errors;
    }

    public static class ErrorInfo {
        public final int rowIndex;
        public final long billId;
        public String message;

        ErrorInfo(int rowIndex, long billId, String message) {
            this.rowIndex = rowIndex;
            this.billId = billId;
            this.message = message;
        }
    }
}
