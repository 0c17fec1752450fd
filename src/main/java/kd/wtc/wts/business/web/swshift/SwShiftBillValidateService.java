/*
 * The checks of shift application bills. validate runs each given check that the context does not
 * leave out: ATTACH_MUST wants an attachment from the operation, ARCH_CTRL refuses the rows on
 * dates that the bill's attendance file has archived.
 */
package kd.wtc.wts.business.web.swshift;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.wtc.wts.business.web.swshift.model.SwShiftBillContext;
import kd.wtc.wts.business.web.swshift.model.SwValidateMsgVo;

public final class SwShiftBillValidateService {

    /**
     * The checks of save and submit.
     */
    public static final List<SwShiftValidateEnum> COMMON_VALIDATE_ENUM = Collections.singletonList(SwShiftValidateEnum.ATTACH_MUST);

    private static final SwShiftBillValidateService INSTANCE = new SwShiftBillValidateService();

    public enum SwShiftValidateEnum {
        ATTACH_MUST("attachmust"), ARCH_CTRL("archctrl");

        private final String validateType;

        SwShiftValidateEnum(String validateType) {
            this.validateType = validateType;
        }

        public String getValidateType() {
            return validateType;
        }
    }

    public static SwShiftBillValidateService getInstance() {
        return INSTANCE;
    }

    /**
     * @param reserved false from every caller here; no check reads it
     */
    public List<SwValidateMsgVo> validate(SwShiftBillContext context, List<SwShiftValidateEnum> validateEnums, boolean reserved) {
        // Attendance files load once per context; a second validate on the same context reuses
        // them, even if the bills have changed.
        if (!context.isDataFilled()) {
            context.fillDataInfo();
        }
        List<SwValidateMsgVo> results = new ArrayList<>();
        for (SwShiftValidateEnum validateEnum : validateEnums) {
            // An ignored type is skipped for every bill; a text in the ignore set that names no
            // constant matches nothing.
            if (context.getIgnoreValidateTypes().contains(validateEnum.getValidateType())) {
                continue;
            }
            // Results come grouped by check, in the order of validateEnums, then in bill order.
            for (DynamicObject bill : context.getBills()) {
                if (validateEnum == SwShiftValidateEnum.ATTACH_MUST) {
                    validateAttachMust(context, bill, results);
                } else {
                    // Any constant other than ATTACH_MUST means ARCH_CTRL, the only other one.
                    validateArchCtrl(context, bill, results);
                }
            }
        }
        // An empty list means every check passed; the list is never null.
        return results;
    }

    private static void validateAttachMust(SwShiftBillContext context, DynamicObject bill, List<SwValidateMsgVo> results) {
        // The map belongs to the operation, not the bill, so either every bill gets this error or
        // none does, and null counts as no attachment. Entry id and seq 0 mark a whole-bill
        // message.
        Map<String, Object> attachmentMap = context.getCurrOpAttachmentMap();
        if (attachmentMap == null || attachmentMap.isEmpty()) {
            String msg = ResManager.loadKDString("请上传附件。", "SwShiftBillValidateService_0", "wtc-wts-business", new Object[]{});
            results.add(new SwValidateMsgVo(bill.getLong("id"), 0L, 0, ErrorLevel.Error, msg));
        }
    }

    private static void validateArchCtrl(SwShiftBillContext context, DynamicObject bill, List<SwValidateMsgVo> results) {
        // A bill whose attendance file was not found has no file here and is not checked.
        DynamicObject attFile = context.getAttFile(bill);
        // A file without an archive date is not archived.
        Date archiveDate = attFile == null ? null : attFile.getDate("archivedate");
        if (archiveDate == null) {
            return;
        }
        // Each entry gets at most one message, even when both its days are archived.
        for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
            if (isArchived(entry.getDate("swdate"), archiveDate) || isArchived(entry.getDate("todate"), archiveDate)) {
                String msg = ResManager.loadKDString("排班日期已归档，不允许调班。", "SwShiftBillValidateService_1", "wtc-wts-business", new Object[]{});
                results.add(new SwValidateMsgVo(bill.getLong("id"), entry.getLong("id"), (int) entry.getLong("seq"), ErrorLevel.Error, msg));
            }
        }
    }

    /**
     * A day on or before the archive date counts as archived, and a null day never does. Example:
     * the archive date itself gives true, the next day false. Date compares to the millisecond, so
     * a time later on the archive day counts as after.
     */
    private static boolean isArchived(Date date, Date archiveDate) {
        return date != null && !date.after(archiveDate);
    }
}
