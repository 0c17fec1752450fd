/*
 * Keeps what hangs on shift application bills: their detail rows, one for each bill entry with
 * the bill's status, and the roster that an audited bill changes.
 */
package kd.wtc.wts.business.web.swshift;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * Stateless; getInstance hands out this one shared instance.
 */
public final class SwShiftBillService {

    private static final SwShiftBillService INSTANCE = new SwShiftBillService();

    public static SwShiftBillService getInstance() {
        return INSTANCE;
    }

    /**
     * Rewrites the bills' detail rows after any operation.
     */
    public void handleDetailDyInOp(DynamicObject[] bills, String operateKey) {
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wts_swshiftbilldetail");
        Object[] billIds = Arrays.stream(bills).map(bill -> bill.getLong("id")).toArray();
        DynamicObject[] oldDetails = detailHelper.query("id", new QFilter[]{new QFilter("billid", "in", billIds)});
        // All old detail rows of these bills are deleted before the new ones are written, so a
        // bill keeps exactly one detail row per current entry; without this delete each operation
        // would add another set.
        detailHelper.delete(Arrays.stream(oldDetails).map(detail -> detail.get("id")).toArray());
        List<DynamicObject> details = new ArrayList<>();
        for (DynamicObject bill : bills) {
            // A bill with no entries ends with no detail rows at all.
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                DynamicObject detail = new DynamicObject();
                detail.set("billid", bill.getLong("id"));
                detail.set("entryid", entry.getLong("id"));
                // The attendance file id is taken from the bill, so every row of one bill carries
                // the same file.
                detail.set("attfile", WTCDynamicObjectUtils.getBaseDataId(bill, "attfilebasef7"));
                detail.set("swdate", entry.getDate("swdate"));
                detail.set("todate", entry.getDate("todate"));
                // Status comes from the bill as passed, so the rows carry whatever status it holds
                // at this call.
                detail.set("billstatus", bill.getString("billstatus"));
                details.add(detail);
            }
        }
        detailHelper.save(details.toArray(new DynamicObject[0]));
    }

    /**
     * For each entry, the roster rows of the bill's attendance file on swdate and todate change places.
     */
    public void saveRosterDataByBillIds(List<DynamicObject> bills) {
        HRBaseServiceHelper rosterHelper = new HRBaseServiceHelper("wts_roster");
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                // Both days are read before any update, so the todate query cannot pick up rows
                // just moved there and send them back.
                DynamicObject[] swRosters = queryRoster(rosterHelper, bill, entry.getDate("swdate"));
                DynamicObject[] toRosters = queryRoster(rosterHelper, bill, entry.getDate("todate"));
                // Example: for an entry from day A to day B, rows on A get B and rows on B get A;
                // a later entry on the same two days swaps them back, since entries run in order.
                Arrays.stream(swRosters).forEach(roster -> roster.set("rosterdate", entry.getDate("todate")));
                Arrays.stream(toRosters).forEach(roster -> roster.set("rosterdate", entry.getDate("swdate")));
                rosterHelper.update(swRosters);
                rosterHelper.update(toRosters);
            }
        }
    }

    /**
     * Finds the roster rows of the bill's attendance file on one day; an empty result leaves that
     * side of the swap with nothing to move.
     */
    private static DynamicObject[] queryRoster(HRBaseServiceHelper rosterHelper, DynamicObject bill, Date rosterDate) {
        return rosterHelper.query("rosterdate", new QFilter[]{new QFilter("attfile", "=", WTCDynamicObjectUtils.getBaseDataId(bill, "attfilebasef7")),
                new QFilter("rosterdate", "=", rosterDate)});
    }
}
