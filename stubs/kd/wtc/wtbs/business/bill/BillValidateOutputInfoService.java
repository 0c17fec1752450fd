// Stand-in for the attendance base app's output of bill check results: puts each error on its
// bill through the validator's error callback.
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class BillValidateOutputInfoService {
    private final AbstractValidator validator;
    private final BiConsumer<ExtendedDataEntity, String> errorConsumer;
    private final BillValidationResult result;

    public BillValidateOutputInfoService(AbstractValidator validator, BiConsumer<ExtendedDataEntity, String> promptConsumer,
                                         BiConsumer<ExtendedDataEntity, String> errorConsumer, BillTypeEnum billType, BillValidationResult result) {
        this.validator = validator;
        this.errorConsumer = errorConsumer;
        this.result = result;
    }

    public void addErrorMessage() {
        for (BillValidationResult.ErrorInfo error : result.getErrors()) {
            Arrays.stream(validator.getDataEntities()).filter(entity -> entity.getDataEntity().getLong("id") == error.billId)
                    .forEach(entity -> errorConsumer.accept(entity, error.message));
        }
    }

    public static List<ExtendedDataEntity> getValidateSuccessData(ExtendedDataEntity[] dataEntities, List<ExtendedDataEntity> falseDataEntities) {
        return Arrays.stream(dataEntities).filter(entity -> !falseDataEntities.contains(entity)).collect(Collectors.toList());
    }
}
