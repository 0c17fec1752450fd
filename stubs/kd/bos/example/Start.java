// The start, in a user's place: it sets the user, stores a few records, runs each operation through
// the operation service and prints the messages and the stored records.
package kd.bos.example;

import java.sql.Date;
import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class Start {
    public static void main(String[] args) {
        RequestContext.set(new RequestContext(1001L));
        DynamicObject[] groups = store("wts_shiftgroup", row("number", "G1", "authstatus", "1"), row("number", "G2", "authstatus", "1"));
        DynamicObject[] auths = store("wts_shiftauthorg", row("shiftgroup", groups[0]), row("shiftgroup", groups[0]), row("shiftgroup", groups[1]));
        run("cancelauth", "wts_shiftgroup", option("pklist", SerializationUtils.serializeToBase64(new Object[]{auths[0].getLong("id"), auths[2].getLong("id")})));
        DynamicObject withShift = row("number", "G3");
        withShift.getDynamicObjectCollection("entryentity").add(row("shift", 7L));
        run("save", "wts_shiftgroup", option(), withShift, row("number", "G4"));
        print("wts_shiftgroup");

        DynamicObject attFile = store("wtp_attfilebase", row("boid", 501L, "archivedate", Date.valueOf("2026-11-30")))[0];
        store("wts_roster", row("attfile", attFile, "rosterdate", Date.valueOf("2026-12-21"), "shift", "early"),
                row("attfile", attFile, "rosterdate", Date.valueOf("2026-12-22"), "shift", "late"));
        OperateOption withAttachment = option("attachmentpanel", "{\"note.pdf\":1}");
        DynamicObject bill = bill("SW-001", attFile, "2026-12-21", "2026-12-22");
        run("save", "wts_swshiftbill", withAttachment, bill);
        run("submit", "wts_swshiftbill", withAttachment, bill);
        run("save", "wts_swshiftbill", option(), bill("SW-002", attFile, "2026-12-21", "2026-12-22"));
        run("discard", "wts_swshiftbill", option(), bill("SW-003", attFile));
        run("audit", "wts_swshiftbill", option(), bill);
        run("audit", "wts_swshiftbill", option("allow_audited_in_archctrl", "true"), bill("SW-004", attFile, "2026-11-20", "2026-12-22"));
        print("wts_swshiftbill");
        print("wts_roster");
        print("wtp_invalidexbill");
    }

    /** A new bill as the form gives it: status A, rows (swdate, todate pairs) with id and seq. */
    public static DynamicObject bill(String billNo, DynamicObject attFile, String... dates) {
        DynamicObject bill = fill(new DynamicObject("wts_swshiftbill"), "billno", billNo, "billstatus", "A", "org", row("id", 100L),
                "attfilebasef7", attFile, "attfile", attFile.get("boid"), "swshifttype", "1");
        for (int i = 0; i < dates.length; i += 2) {
            bill.getDynamicObjectCollection("entryentity").add(row("id", ORM.create().genLongId(null), "seq", i / 2 + 1,
                    "swdate", Date.valueOf(dates[i]), "todate", Date.valueOf(dates[i + 1])));
        }
        return bill;
    }

    public static DynamicObject row(Object... namesAndValues) {
        return fill(new DynamicObject(), namesAndValues);
    }

    private static DynamicObject fill(DynamicObject row, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    public static OperateOption option(String... namesAndValues) {
        OperateOption option = OperateOption.create();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            option.setVariableValue(namesAndValues[i], namesAndValues[i + 1]);
        }
        return option;
    }

    public static DynamicObject[] store(String entityName, DynamicObject... rows) {
        return new HRBaseServiceHelper(entityName).save(rows);
    }

    /** Runs the operation through the operation service, prints its messages and gives them back. */
    public static String run(String operationKey, String entityName, OperateOption option, DynamicObject... dataEntities) {
        String messages = OperationServiceHelper.executeOperate(operationKey, entityName, dataEntities, option).getAllErrorInfo().toString();
        System.out.println(operationKey + " " + entityName + ": " + messages);
        return messages;
    }

    public static DynamicObject[] query(String entityName, QFilter... filters) {
        return new HRBaseServiceHelper(entityName).query("*", filters);
    }

    private static void print(String entityName) {
        Arrays.stream(query(entityName)).forEach(row -> System.out.println("  " + entityName + " " + row));
    }
}
