/*
 * Save operation for shift groups whose only added behaviour is registering ShiftGroupValidator to
 * check the records before saving.
 */
package kd.wtc.wts.opplugin.web.shiftgroup;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wts.opplugin.web.shiftgroup.validator.ShiftGroupValidator;

public final class ShiftGroupSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 班次组保存的时候，验证逻辑
        args.addValidator(new ShiftGroupValidator());
    }

}
