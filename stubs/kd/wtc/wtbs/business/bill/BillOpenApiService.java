// Stand-in for the attendance base app's OpenAPI bill service: fills the attendance file of bills
// that came in through the API and says which stored bills the API may no longer change.
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class BillOpenApiService {
    private static final BillOpenApiService INSTANCE = new BillOpenApiService();

    public static BillOpenApiService getInstance() {
        return INSTANCE;
    }

    /** Sets "attfile" to the "boid" of the attendance file that "attfilebasef7" names. */
    public void setBillAttFileInfo(List<DynamicObject> bills) {
        for (DynamicObject bill : bills) {
            QFilter filter = new QFilter("id", "=", WTCDynamicObjectUtils.getBaseDataId(bill, "attfilebasef7"));
            Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").query("boid", new QFilter[]{filter})).forEach(file -> bill.set("attfile", file.getLong("boid")));
        }
    }

    /** The stored bills with the incoming bill numbers, by bill number. */
    public Map<String, DynamicObject> getExistBillInfo(ExtendedDataEntity[] dataEntities, String entryKey, Object extParam) {
        if (dataEntities.length == 0) {
            return Collections.emptyMap();
        }
        List<String> billNos = Arrays.stream(dataEntities).map(entity -> entity.getDataEntity().getString("billno")).collect(Collectors.toList());
        DynamicObject[] existBills = new HRBaseServiceHelper(dataEntities[0].getDataEntity().getEntityName())
                .query("billno,billstatus", new QFilter[]{new QFilter("billno", "in", billNos)});
        return Arrays.stream(existBills).collect(Collectors.toMap(bill -> bill.getString("billno"), Function.identity(), (first, second) -> first));
    }

    /** Why the API may not change the stored bill (no longer in status A), or null. */
    public List<String> changeBillCheck(ExtendedDataEntity dataEntity, String entryKey, Object extParam, Map<String, DynamicObject> existBillInfo) {
        DynamicObject existBill = existBillInfo.get(dataEntity.getDataEntity().getString("billno"));
        if (existBill == null || "A".equals(existBill.getString("billstatus"))) {
            return null;
        }
        return Collections.singletonList("单据已不是暂存状态，不允许修改。");
    }
}
