// Host stand-in: the base of validators; their messages go to a result of their own. An error text
// gets the record's bill number in front unless setAddBillNoForContent(false) was called.
package kd.bos.entity.validate;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;

public abstract class AbstractValidator {
    private String entityKey;
    private String operateKey;
    private OperateOption option;
    private ExtendedDataEntity[] dataEntities;
    private ValidateContext validateContext;
    private ValidateResult validateResult;
    private boolean addBillNoForContent = true;

    public void initialize(String entityKey, String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities,
                           ValidateContext validateContext, ValidateResult validateResult) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
        this.validateContext = validateContext;
        this.validateResult = validateResult;
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setAddBillNoForContent(boolean addBillNoForContent) {
        this.addBillNoForContent = addBillNoForContent;
    }

    public List<ExtendedDataEntity> getFalseDataEntities() {
        return Arrays.stream(dataEntities).filter(entity -> validateResult.getAllErrorInfo().stream()
                .anyMatch(info -> info.getDataEntityIndex() == entity.getDataEntityIndex() && info.getLevel() != ErrorLevel.Warning))
                .collect(Collectors.toList());
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        String billNo = dataEntity.getDataEntity().getString("billno");
        addMessage(dataEntity, ErrorLevel.Error, addBillNoForContent && billNo != null ? billNo + "：" + message : message);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.Warning, message);
    }

    public void addPromptInfo(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.Warning, message);
    }

    private void addMessage(ExtendedDataEntity dataEntity, ErrorLevel level, String message) {
        validateResult.getAllErrorInfo().add(new OperateInfo(level, dataEntity.getDataEntityIndex(), message));
    }
}
