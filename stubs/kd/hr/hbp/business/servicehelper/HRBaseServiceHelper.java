// Host stand-in: the data service of one entity over an in-memory store. Queries return copies
// of whole rows; save gives new rows and their entry rows ids, and entry rows their seq.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();
    private final Map<Long, DynamicObject> table;

    public HRBaseServiceHelper(String entityName) {
        table = STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return table.values().stream().filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public void delete(Object[] primaryKeys) {
        Arrays.stream(primaryKeys).forEach(key -> table.remove(((Number) key).longValue()));
    }

    public void update(DynamicObject[] rows) {
        Arrays.stream(rows).forEach(row -> table.put(row.getLong("id"), row.copy()));
    }

    public DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            giveId(row);
            for (Object value : row.values()) {
                if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection entries = (DynamicObjectCollection) value;
                    for (int i = 0; i < entries.size(); i++) {
                        giveId(entries.get(i));
                        entries.get(i).set("seq", i + 1);
                    }
                }
            }
            table.put(row.getLong("id"), row.copy());
        }
        return rows;
    }

    private static void giveId(DynamicObject row) {
        if (row.getLong("id") == 0) {
            row.set("id", ORM.create().genLongId(null));
        }
    }

    /** Copies the store (a stored row is never changed, only replaced); the action puts the copy back. */
    public static Runnable snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        STORE.forEach((name, rows) -> copy.put(name, new LinkedHashMap<>(rows)));
        return () -> STORE.forEach((name, rows) -> {
            rows.clear();
            rows.putAll(copy.getOrDefault(name, new LinkedHashMap<>()));
        });
    }
}
