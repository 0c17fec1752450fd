// Stand-in for the attendance base app's record helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {
    /** The id of the base data in the field, whether it holds the record or only its id; 0 if empty. */
    public static long getBaseDataId(DynamicObject dataEntity, String field) {
        Object value = dataEntity.get(field);
        return value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : dataEntity.getLong(field);
    }
}
