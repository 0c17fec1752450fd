// Stand-in for the attendance app's invalid-exception service: stores one record per DTO in
// "wtp_invalidexbill" and marks records handled. It reads the option variable
// "allow_audited_in_archctrl".
package kd.wtc.wtp.business.invalidexbill;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;

public class InValidExBillService {
    private static final String ENTITY = "wtp_invalidexbill";
    private static final InValidExBillService INSTANCE = new InValidExBillService();

    public static InValidExBillService getInstance() {
        return INSTANCE;
    }

    public void addExBills(List<InValidExBillDto> dtos) {
        dtos.forEach(dto -> dto.set("handled", false));
        new HRBaseServiceHelper(ENTITY).save(dtos.toArray(new DynamicObject[0]));
    }

    public void markExBillHandled(List<Long> billIds, String billType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        DynamicObject[] rows = helper.query("handled", new QFilter[]{new QFilter("billid", "in", billIds), new QFilter("billtype", "=", billType)});
        Arrays.stream(rows).forEach(row -> row.set("handled", true));
        helper.update(rows);
    }

    public boolean isAllowAuditedInArchCtrl(Map<String, String> variables) {
        return "true".equals(variables.get("allow_audited_in_archctrl"));
    }
}
