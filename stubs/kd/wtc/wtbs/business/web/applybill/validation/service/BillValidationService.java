// Stand-in for the attendance base app's bill check service: labels row errors with their row.
package kd.wtc.wtbs.business.web.applybill.validation.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.model.BillResponse;

public class BillValidationService {
    public static void formatErrorMsg(BillResponse<BillValidationResult> response, DynamicObject bill, boolean extParam) {
        for (BillValidationResult.ErrorInfo error : response.getData().getErrors()) {
            if (error.rowIndex >= 0) {
                error.message = "第" + bill.getDynamicObjectCollection("entryentity").get(error.rowIndex).getLong("seq") + "行：" + error.message;
            }
        }
    }
}
