// Stand-in for the attendance base app's bill types.
package kd.wtc.wtbs.common.enums.bill;

public enum BillTypeEnum {
    ADJUSTMENTBILL
}
