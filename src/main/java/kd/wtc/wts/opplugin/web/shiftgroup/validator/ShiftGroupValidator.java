/*
 * Checks shift groups before they are saved: a shift group is a group of shifts, so a group that
 * lists no shift (no row in its entry) is refused with an error on that group.
 */
package kd.wtc.wts.opplugin.web.shiftgroup.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * description: 班次组保存校验器
 */
public class ShiftGroupValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedData : this.getDataEntities()) {
            if (extendedData.getDataEntity().getDynamicObjectCollection("entryentity").isEmpty()) {
                this.addErrorMessage(extendedData, ResManager.loadKDString("班次组至少需要包含一个班次。", "ShiftGroupValidator_0", "wtc-wts-opplugin", new Object[]{}));
            }
        }
    }
}
