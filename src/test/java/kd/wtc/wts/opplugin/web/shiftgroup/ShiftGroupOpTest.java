/*
 * Runs shift group operations through Start and checks what stays stored. cancelauth must delete
 * the given authorization records and drop a group's authstatus from 1 to 0, stamping modifier and
 * modifytime, only once none of its records is left, also with more than 1000 keys and with every
 * write undone on failure. save must refuse a group with no shift rows while storing the other
 * group of the same call.
 */
package kd.wtc.wts.opplugin.web.shiftgroup;

import static kd.bos.example.Start.option;
import static kd.bos.example.Start.query;
import static kd.bos.example.Start.row;
import static kd.bos.example.Start.run;
import static kd.bos.example.Start.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

class ShiftGroupOpTest {

    /**
     * Gives the field of the stored rows with those ids as "[a, b]", in query order.
     */
    static String load(String entityName, String field, DynamicObject... rows) {
        Object[] ids = Arrays.stream(rows).map(row -> row.getLong("id")).toArray();
        return Arrays.toString(Arrays.stream(query(entityName, new QFilter("id", "in", ids))).map(row -> row.getString(field)).toArray());
    }

    /**
     * Ids travel Base64-serialized in the pklist option; with no records the array is empty.
     */
    static void cancelAuth(DynamicObject... auths) {
        run("cancelauth", "wts_shiftgroup", option("pklist", SerializationUtils.serializeToBase64(Arrays.stream(auths).map(auth -> auth.getLong("id")).toArray())));
    }

    /** Stores the groups and an authorization record for each group index given. */
    static DynamicObject[] storeGroupsAndAuths(int groupCount, int... authGroups) {
        RequestContext.set(new RequestContext(1001L));
        DynamicObject[] groups = store("wts_shiftgroup", IntStream.range(0, groupCount).mapToObj(i -> row("authstatus", "1")).toArray(DynamicObject[]::new));
        // Indexes may repeat: storeGroupsAndAuths(2, 0, 0, 1) gives group 0 two records and group
        // 1 one.
        return store("wts_shiftauthorg", Arrays.stream(authGroups).mapToObj(i -> row("shiftgroup", groups[i])).toArray(DynamicObject[]::new));
    }

    @Test
    void cancelAuthResetsOnlyGroupsLeftWithoutRecords() {
        DynamicObject[] auths = storeGroupsAndAuths(2, 0, 0, 1);
        DynamicObject[] groups = {(DynamicObject) auths[0].get("shiftgroup"), (DynamicObject) auths[2].get("shiftgroup")};
        run("cancelauth", "wts_shiftgroup", option());
        cancelAuth();
        assertEquals("[1, 1]", load("wts_shiftgroup", "authstatus", groups));
        // Group 0 keeps auths[1] and stays 1; group 1 loses its only record, so only it drops to 0
        // and gets user 1001 as modifier.
        cancelAuth(auths[0], auths[2]);
        assertEquals("[" + auths[1].getLong("id") + "]", load("wts_shiftauthorg", "id", auths));
        assertEquals("[1, 0]", load("wts_shiftgroup", "authstatus", groups));
        assertEquals("[null, 1001]", load("wts_shiftgroup", "modifier", groups));
        assertNotEquals("[null]", load("wts_shiftgroup", "modifytime", groups[1]));
    }

    @Test
    void moreThan1000KeysAreHandledInBatches() {
        // i % 1200 gives groups 0 to 99 three records and the rest two, so both records and groups
        // exceed 1000 keys.
        DynamicObject[] auths = storeGroupsAndAuths(1200, IntStream.range(0, 2500).map(i -> i % 1200).toArray());
        cancelAuth(auths);
        assertEquals("[]", load("wts_shiftauthorg", "id", auths));
        assertEquals("[0]", load("wts_shiftgroup", "authstatus", (DynamicObject) auths[1199].get("shiftgroup")));
    }

    @Test
    void failureInsideTheTransactionUndoesEveryWrite() {
        DynamicObject[] auths = storeGroupsAndAuths(1, 0);
        // With no request context the operation throws inside its transaction, and the record must
        // still be there afterwards.
        RequestContext.set(null);
        assertThrows(KDBizException.class, () -> cancelAuth(auths));
        assertEquals("[" + auths[0].getLong("id") + "]", load("wts_shiftauthorg", "id", auths));
    }

    @Test
    void saveStoresGroupWithShiftsAndRefusesGroupWithout() {
        DynamicObject withShift = row("number", "S1");
        withShift.getDynamicObjectCollection("entryentity").add(row("shift", 7L));
        DynamicObject withoutShift = row("number", "S2");
        assertEquals("[Error #1: 班次组至少需要包含一个班次。]", run("save", "wts_shiftgroup", option(), withShift, withoutShift));
        assertEquals("[S1]", load("wts_shiftgroup", "number", withShift));
        // An id still 0 shows the refused group was never stored.
        assertEquals(0, withoutShift.getLong("id"));
    }
}
