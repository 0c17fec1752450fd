/*
 * Runs shift application bill operations through Start against one attendance file with an archive
 * date and two roster rows on later days, early on the first and late on the second. The tests
 * check status letters, submitter and date stamps, that detail rows follow the entries after each
 * operation, that audit and submiteffect swap roster shifts, and how the attachment check, the
 * archive check and the import, open API, ignore and allowance options change what passes. A bill
 * parked by the allowance writes an exception record that discard or a later reaudit marks
 * handled.
 */
package kd.wtc.wts.opplugin.web.swshift;

import static kd.bos.example.Start.bill;
import static kd.bos.example.Start.option;
import static kd.bos.example.Start.query;
import static kd.bos.example.Start.row;
import static kd.bos.example.Start.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.example.Start;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class SwShiftBillOpTest {
    /**
     * A non-empty attachment panel value, which meets the attachment check.
     */
    private static final OperateOption ATTACHED = option("attachmentpanel", "{\"a\":[1]}");
    /**
     * Tail of the archive message plus the closing bracket; tests put the bill number and 第N in
     * front.
     */
    private static final String ARCHIVED = "行：排班日期已归档，不允许调班。]";
    private DynamicObject attFile;

    @BeforeEach
    void setUp() {
        RequestContext.set(new RequestContext(1001L));
        // boid 501 is what a saved bill stores as attfile; rows on or before the archive date
        // count as archived.
        attFile = store("wtp_attfilebase", row("boid", 501L, "archivedate", Date.valueOf("2026-11-30")))[0];
        store("wts_roster", row("attfile", attFile, "rosterdate", Date.valueOf("2026-12-21"), "shift", "early"),
                row("attfile", attFile, "rosterdate", Date.valueOf("2026-12-22"), "shift", "late"));
    }

    static String run(String operationKey, OperateOption option, DynamicObject... bills) {
        return Start.run(operationKey, "wts_swshiftbill", option, bills);
    }

    /** The fields of the rows whose field has the value, a line each. */
    static String show(String entityName, String field, Object value, String... fields) {
        // Each matching row becomes its fields joined by spaces, rows joined by newlines; no match
        // gives "".
        return Arrays.stream(query(entityName, new QFilter(field, "=", value)))
                .map(row -> Arrays.stream(fields).map(row::getString).collect(Collectors.joining(" "))).collect(Collectors.joining("\n"));
    }

    static String stored(DynamicObject bill, String... fields) {
        return show("wts_swshiftbill", "id", bill.getLong("id"), fields);
    }

    String roster() {
        return show("wts_roster", "attfile", attFile, "rosterdate", "shift").replace('\n', ',');
    }

    /** After every operation the bill's detail rows match its rows and status. */
    static void assertDetailsMatch(DynamicObject bill) {
        // The expected text is built from the in-memory entries, so it relies on the operation
        // writing entry ids back into the bill passed in.
        String status = stored(bill, "billstatus");
        assertEquals(bill.getDynamicObjectCollection("entryentity").stream().map(entry -> entry.get("id") + " " + entry.get("swdate")
                + " " + entry.get("todate") + " " + status).collect(Collectors.joining("\n")),
                show("wts_swshiftbilldetail", "billid", bill.getLong("id"), "entryid", "swdate", "todate", "billstatus"));
    }

    @Test
    void saveNeedsAnAttachmentUnlessItsCheckIsIgnored() {
        DynamicObject bill = bill("SAVE-1", attFile);
        bill.getDynamicObjectCollection("entryentity").add(row("swdate", Date.valueOf("2026-12-21"), "todate", Date.valueOf("2026-12-22")));
        // Status A and one entry that got an id and seq 1.
        assertEquals("[]", run("save", ATTACHED, bill));
        assertTrue(stored(bill, "billstatus", "entryentity").matches("A \\[\\{.*, id=[1-9]\\d*, seq=1}]"));
        assertDetailsMatch(bill);
        DynamicObject unattached = bill("SAVE-2", attFile, "2026-12-21", "2026-12-22");
        assertEquals("[Error #0: SAVE-2：请上传附件。]", run("save", option(), unattached));
        assertEquals("", stored(unattached));
        // The unknown type x changes nothing; only attachmust is left out, so the save passes.
        assertEquals("[]", run("save", option("ignore_wts_swshift_validate_types", "x,attachmust"), unattached));
        assertEquals("A", stored(unattached, "billstatus"));
    }

    @Test
    void submitStampsStatusSubmitterAndOneDate() {
        DynamicObject first = bill("SUB-1", attFile, "2026-12-21", "2026-12-22");
        DynamicObject second = bill("SUB-2", attFile, "2026-12-21", "2026-12-22");
        assertEquals("[]", run("submit", ATTACHED, first, second));
        // Equal stamps show one submit date for the whole call.
        assertEquals(stored(first, "billstatus", "submitter", "submitdate"), stored(second, "billstatus", "submitter", "submitdate"));
        assertTrue(stored(first, "billstatus", "submitter", "submitdate").matches("B 1001 \\w{3} \\w{3} .*"));
        assertDetailsMatch(second);
    }

    @Test
    void importAndOpenApiNeedNoAttachmentAndOpenApiKeepsStoredBills() {
        DynamicObject imported = bill("IMP-1", attFile, "2026-12-21", "2026-12-22");
        // Import needs no attachment, and the stored attfile still comes out as the file's boid
        // 501 although the field was cleared.
        imported.set("attfile", null);
        assertEquals("[]", run("save", option("importtag_of_datasource", "true"), imported));
        assertEquals("501", stored(imported, "attfile"));

        DynamicObject submitted = bill("API-1", attFile, "2026-11-20", "2026-12-22");
        run("submit", ATTACHED, submitted);
        run("save", ATTACHED, bill("API-2", attFile));
        DynamicObject otherType = bill("API-2", attFile);
        otherType.set("swshifttype", "2");
        // API-1 is already submitted, the stored draft API-2 may not change its swshifttype, and
        // the new API-3 passes.
        assertEquals("[Error #0: 单据已不是暂存状态，不允许修改。, Error #1: 不允许修改调班方式。]",
                run("submit", option("from_openapi", "true"), bill("API-1", attFile), otherType, bill("API-3", attFile)));
        // A bill that the API refuses gets no archive check.
        assertEquals("[Error #0: API-1：单据已不是暂存状态，不允许修改。, Error #1: API-4：第1" + ARCHIVED,
                run("audit", option("from_openapi", "true"), submitted, bill("API-4", attFile, "2026-11-20", "2026-12-22")));
    }

    @Test
    void discardRefusesBillWithoutRowsAndMarksExceptionsHandled() {
        DynamicObject withRows = bill("DIS-2", attFile, "2026-11-20", "2026-12-22");
        // With the allowance the archived row does not refuse the audit, so this bill is parked
        // with an exception record for discard to settle.
        run("audit", option("allow_audited_in_archctrl", "true"), withRows);
        assertEquals("[Error #0: DIS-1：至少需要一行分录。]", run("discard", option(), bill("DIS-1", attFile)));
        assertEquals("[]", run("discard", option(), withRows));
        assertEquals("true", show("wtp_invalidexbill", "billid", withRows.getLong("id"), "handled"));
        assertDetailsMatch(withRows);
    }

    @Test
    void auditAndSubmitEffectWriteRosterAndArchivedRowsAreRefusedOrParkedWithTheAllowance() {
        DynamicObject passing = bill("AUD-1", attFile, "2026-12-21", "2026-12-22");
        assertEquals("[]", run("audit", option(), passing));
        // Audit swaps the two days, early moving to the second and late to the first, and sets
        // status C.
        assertEquals("C 2026-12-22 early,2026-12-21 late", stored(passing, "billstatus") + " " + roster());
        assertDetailsMatch(passing);
        DynamicObject effective = bill("EFF-1", attFile, "2026-12-21", "2026-12-22");
        // submiteffect swaps the same days again, restoring the first layout, and stamps user
        // 1001.
        assertEquals("[]", run("submiteffect", ATTACHED, effective));
        assertEquals("C 1001 2026-12-21 early,2026-12-22 late", stored(effective, "billstatus", "submitter") + " " + roster());

        // Row 1 lies after the archive date and row 2 starts before it, so only row 2 is named.
        DynamicObject archived = bill("AUD-2", attFile, "2026-12-01", "2026-12-22", "2026-11-20", "2026-12-21");
        assertEquals("[Error #0: AUD-2：第2" + ARCHIVED, run("audit", option(), archived));
        assertEquals("[]", run("audit", option("allow_audited_in_archctrl", "true"), archived));
        // Parked as AP, the bill changes no roster row, not even for its passing row 1.
        assertEquals("AP 2026-12-21 early,2026-12-22 late", stored(archived, "billstatus") + " " + roster());
        // The exception record holds row 2's message without the bracket, the earliest and latest
        // day of the bill's rows as start and end, the file's boid as attfilebo and its id as
        // attfilevid, and is unhandled.
        assertEquals("第2" + ARCHIVED.replace("]", "") + " 2026-11-20 2026-12-22 100 AUD-2 SW 501 " + attFile.getLong("id") + " false",
                show("wtp_invalidexbill", "billid", archived.getLong("id"), "exinfo", "startdate", "enddate", "orgId", "billno",
                        "billtype", "attfilebo", "attfilevid", "handled"));
    }

    @Test
    void reauditRefusesArchivedRowsEvenWithTheAllowanceAndSettlesTheRest() {
        DynamicObject archived = bill("RE-1", attFile, "2026-11-20", "2026-12-22");
        run("audit", option("allow_audited_in_archctrl", "true"), archived);
        // The allowance does not help reaudit, and archivectrlcheck refuses the same row; the
        // roster stays as it was.
        assertEquals("[Error #0: RE-1：第1" + ARCHIVED, run("wtcreaudit", option("allow_audited_in_archctrl", "true"), archived));
        assertEquals("[Error #0: RE-1：第1" + ARCHIVED, run("archivectrlcheck", option(), archived));
        assertEquals("AP 2026-12-21 early,2026-12-22 late", stored(archived, "billstatus") + " " + roster());

        // Clearing the stored archive date leaves no row archived.
        attFile.set("archivedate", null);
        new HRBaseServiceHelper("wtp_attfilebase").update(new DynamicObject[]{attFile});
        assertEquals("[][]", run("archivectrlcheck", option(), archived) + run("wtcreaudit", option(), archived));
        // Only the late row moves, to the earlier day, since no roster row stands on that day to
        // move back; the exception record is now handled.
        assertEquals("C 2026-12-21 early,2026-11-20 late true", stored(archived, "billstatus") + " " + roster() + " "
                + show("wtp_invalidexbill", "billid", archived.getLong("id"), "handled"));
        assertDetailsMatch(archived);
    }
}
