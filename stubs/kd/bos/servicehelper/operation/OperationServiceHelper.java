// Host stand-in: the operation service. It runs the plug-in that metadata.json registers for the
// operation, runs the validators it adds, drops the records with errors, writes the status that the
// operation gives and saves the rest in one transaction.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationServiceHelper {
    private static final Map<String, MainEntityType> METADATA = new HashMap<>();

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities, OperateOption option) {
        // Entity and operation metadata is read once from a metadata.json resource on the class
        // path and then cached; the platform takes it from its own metadata instead.
        MainEntityType entityType = loadMetadata().get(entityName);
        Map<String, String> operateMeta = new HashMap<>(entityType.getOperations().get(operationKey));
        operateMeta.put("key", operationKey);
        AbstractOperationServicePlugIn plugIn;
        try {
            // Only the one plug-in class named under the operation's plugin key is created and
            // run, while the platform can run several plug-ins registered for one operation.
            plugIn = (AbstractOperationServicePlugIn) Class.forName(operateMeta.get("plugin")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        plugIn.initialize(entityType, operateMeta, option);
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs addValidatorsArgs = new AddValidatorsEventArgs(dataEntities);
        plugIn.onAddValidators(addValidatorsArgs);

        ExtendedDataEntity[] extendedDataEntities = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extendedDataEntities[i] = new ExtendedDataEntity(dataEntities[i], i);
        }
        ValidateContext validateContext = new ValidateContext();
        List<OperateInfo> messages = new ArrayList<>();
        for (AbstractValidator validator : addValidatorsArgs.getValidators()) {
            ValidateResult validateResult = new ValidateResult();
            validateContext.getValidateResults().getValidateErrors().add(validateResult);
            validator.initialize(entityName, operationKey, option, extendedDataEntities, validateContext, validateResult);
            validator.validate();
            messages.addAll(validateResult.getAllErrorInfo());
        }
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity entity : extendedDataEntities) {
            if (messages.stream().noneMatch(info -> info.getDataEntityIndex() == entity.getDataEntityIndex() && info.getLevel() != ErrorLevel.Warning)) {
                passed.add(entity.getDataEntity());
            }
        }
        DynamicObject[] passedEntities = passed.toArray(new DynamicObject[0]);

        plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(operationKey, passedEntities));
        if (operateMeta.containsKey("status")) {
            passed.forEach(dataEntity -> dataEntity.set("billstatus", operateMeta.get("status")));
        }
        try (TXHandle handle = TX.required()) {
            try {
                plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, passedEntities));
                new HRBaseServiceHelper(entityName).save(passedEntities);
                plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, passedEntities));
            } catch (RuntimeException e) {
                handle.markRollback();
                throw e;
            }
        }
        OperationResult result = new OperationResult(passedEntities);
        result.getAllErrorInfo().addAll(messages);
        return result;
    }

    private static Map<String, MainEntityType> loadMetadata() {
        if (METADATA.isEmpty()) {
            try (Reader reader = new InputStreamReader(OperationServiceHelper.class.getResourceAsStream("/metadata.json"), StandardCharsets.UTF_8)) {
                for (MainEntityType entityType : new Gson().fromJson(reader, MainEntityType[].class)) {
                    METADATA.put(entityType.getName(), entityType);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return METADATA;
    }
}
