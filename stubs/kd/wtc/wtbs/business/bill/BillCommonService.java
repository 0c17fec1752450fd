// Stand-in for the attendance base app's common bill service: where an operation comes from (option
// variables "from_openapi" and "app_id"), and whether warnings are checked (on save and submit).
package kd.wtc.wtbs.business.bill;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class BillCommonService {
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    public boolean isFromOpenApi(OperateOption option) {
        return "true".equals(option.getVariableValue("from_openapi", "false"));
    }

    public String getAppIdFromOp(OperateOption option) {
        return option.getVariableValue("app_id", null);
    }

    public boolean needCheckWorkExp(List<DynamicObject> bills, String operateKey) {
        return !bills.isEmpty() && StringUtils.equalsAny(operateKey, "save", "submit");
    }
}
