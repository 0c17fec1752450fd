/*
 * Runs the bill checks that fit the current operation key, and reports failures as errors or
 * warnings on the bills being processed. validate calls four checks in turn. The OpenAPI check is
 * gated only on where the call came from, not on the operation key. The save, discard and audit
 * checks each return early unless their keys match. Save and audit send the bills through
 * SwShiftBillValidateService via validateBill, which builds the shared swShiftBillContext once and
 * reuses it. The results then go to handleFailMsg, which outputs blocking errors first and then
 * attaches warnings to the bills that passed.
 */
package kd.wtc.wts.opplugin.web.swshift.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillOpenApiService;
import kd.wtc.wtbs.business.bill.BillValidateOutputInfoService;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillValidationService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;
import kd.wtc.wts.business.web.swshift.SwShiftBillValidateService;
import kd.wtc.wts.business.web.swshift.model.SwShiftBillContext;
import kd.wtc.wts.business.web.swshift.model.SwValidateMsgVo;
import kd.wtc.wts.common.constants.swshift.SwShiftBillKDString;

/**
 * description: 调班申请单校验器
 *
 */
public class SwShiftBillOpValidator  extends AbstractValidator {
    private static final Log LOG = LogFactory.getLog(SwShiftBillOpValidator.class);
    /**
     * Created on the first validateBill call and reused by later calls in the same instance. If a
     * caller sets it through setSwShiftBillContext first, this validator never fills in the bill
     * list, operate key, warning flag or right attributes. Only the attachment map and ignored
     * types are applied on every call.
     */
    private SwShiftBillContext swShiftBillContext;

    /**
     * Caller-supplied sink. When it is non-null and archive control allows audit, audit results
     * are added here instead of being reported on the bills.
     */
    private List<SwValidateMsgVo> validateMsgVos; // 外部传入的校验结果

    @Override
    public void validate() {
        LOG.info("SwShiftBillOpValidator.validate:{}", getOperateKey());

        validateOpenApi(); // OpenApi提交形式校验
        validateSave(); // 保存校验
        validateDiscard(); // 作废校验
        validateAudit(); // 审核前的校验
    }

    private void validateOpenApi() {
        // 是否为OpenAPI调用
        boolean isFromOpenApi = BillCommonService.getInstance().isFromOpenApi(this.getOption());
        if (!isFromOpenApi) {
            return;
        }
        // Existing bills keyed by billno. An incoming bill with no match counts as new and skips
        // the check that the adjustment type is unchanged.
        Map<String, DynamicObject> existBillInfo = BillOpenApiService.getInstance().getExistBillInfo(getDataEntities(), "entryentity", null);
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            List<String> errInfo = BillOpenApiService.getInstance().changeBillCheck(extendedDataEntity, "entryentity", null, existBillInfo);
            if (errInfo != null) {
                for (String err : errInfo) {
                    addErrorMessage(extendedDataEntity, err);
                }
            }
            // 不允许修改调班方式
            DynamicObject billDyn = extendedDataEntity.getDataEntity();
            DynamicObject existBill = existBillInfo.get(billDyn.getString("billno"));
            if (existBill == null) {
                continue;
            }
            String billSwShiftType = billDyn.getString("swshifttype");
            // Compares the stored swshifttype with the incoming one. Any difference is an error,
            // so OpenAPI updates cannot change this field.
            if (!existBill.getString("swshifttype").equals(billSwShiftType)) {
                String msg = ResManager.loadKDString("不允许修改调班方式。", "BillOpenApiService_4", "wtc-wtbs-business");
                addErrorMessage(extendedDataEntity, msg);
            }
        }
    }

    private void validateAudit() {
        if (!StringUtils.equalsAny(getOperateKey(), "audit", "archivectrlcheck", "wtcreaudit")) {
            return;
        }
        List<SwValidateMsgVo> swValidateMsgVos = validateBill(Lists.newArrayList(SwShiftBillValidateService.SwShiftValidateEnum.ARCH_CTRL));
        boolean allowAuditedInArchCtrl = InValidExBillService.getInstance()
                .isAllowAuditedInArchCtrl(getOption().getVariables());
        // Example: the operation is "audit", the option variables allow audit under archive
        // control, and the sink is set, so results are only collected for the caller. For
        // "wtcreaudit", or when the sink is null, the same results are reported through
        // handleFailMsg.
        if (allowAuditedInArchCtrl && !StringUtils.equalsAny(getOperateKey(), "wtcreaudit") && validateMsgVos != null) {
            // 允许归档控制通过,且非重算动作
            validateMsgVos.addAll(swValidateMsgVos);
        } else {
            handleFailMsg(swValidateMsgVos);
        }
    }

    private void validateDiscard() {
        if (!StringUtils.equalsAny(getOperateKey(), "discard")) {
            return;
        }
        for (ExtendedDataEntity extendedData : this.getDataEntities()) {
            DynamicObjectCollection dyColl = extendedData.getDataEntity().getDynamicObjectCollection("entryentity");
            // A bill with no rows in entryentity is rejected; any bill with one or more rows
            // passes.
            if (dyColl.size() == 0) {
                this.addErrorMessage(extendedData, SwShiftBillKDString.minEntryNumTip());
            }
        }
    }

    private void validateSave() {
        if (!StringUtils.equalsAny(getOperateKey(), "save", "submit", "submiteffect")) {
            return;
        }
        // This local list hides the validateMsgVos field, so save results never reach the caller's
        // sink.
        List<SwValidateMsgVo> validateMsgVos = validateBill(SwShiftBillValidateService.COMMON_VALIDATE_ENUM);
        handleFailMsg(validateMsgVos);
    }

    /**
     * 服务端校验
     * @param validateEnums 要校验的校验器
     * @return 校验结果
     */
    private List<SwValidateMsgVo> validateBill(List<SwShiftBillValidateService.SwShiftValidateEnum> validateEnums) {
        Set<Integer> errorDataIndexs;
        // If any link of the validate-context chain is null, the set stays empty and every bill
        // goes on to the service checks.
        if (this.getValidateContext() == null
                || this.getValidateContext().getValidateResults() == null
                || this.getValidateContext().getValidateResults().getValidateErrors() == null) {
            errorDataIndexs = new HashSet<>(0);
        } else {
            // Collects the indexes of entities that earlier validators flagged as Error or
            // FatalError. Warnings do not exclude a bill.
            errorDataIndexs = this.getValidateContext().getValidateResults().getValidateErrors().stream()
                    .filter(Objects::nonNull)
                    .flatMap(errs -> errs.getAllErrorInfo().stream()
                            .filter(Objects::nonNull)
                            .filter(msg -> ErrorLevel.FatalError == msg.getLevel() || ErrorLevel.Error == msg.getLevel()))
                    .map(OperateInfo::getDataEntityIndex)
                    .collect(Collectors.toSet());
        }

        // 过滤掉上面校验失败的数据, 不应用服务端校验
        List<DynamicObject> billDys = Arrays.stream(getDataEntities())
                .filter(extDy -> !errorDataIndexs.contains(extDy.getDataEntityIndex()))
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        BillCommonService billCommonService = BillCommonService.getInstance();
        // The bill list passed in here is fixed at creation. A later call in the same instance
        // keeps this context and does not rebuild it from its own filtered list.
        if (swShiftBillContext == null) {
            swShiftBillContext = new SwShiftBillContext(billDys);
            swShiftBillContext.setOperateKey(getOperateKey());
            // This flag goes into the context as the warning switch. The same needCheckWorkExp
            // test is applied again per bill in handleFailMsg.
            boolean needCheckWorkExp  = billCommonService.needCheckWorkExp(billDys, getOperateKey());
            swShiftBillContext.setCheckWarning(needCheckWorkExp);
            swShiftBillContext.setRightAttr(getRightAppId(), this.getEntityKey(), "attfilebasef7");
        }
        //获取上传附件
        String attachInfoStr = getOption().getVariables().get("attachmentpanel");
        if (HRStringUtils.isNotEmpty(attachInfoStr)) {
            // The attachment JSON is parsed into a Map on each call where it is present. When it
            // is absent, any map from an earlier call stays in place.
            swShiftBillContext.setCurrOpAttachmentMap(SerializationUtils.fromJsonString(attachInfoStr, Map.class));
        }
        // Passes a new list, so the caller's enum list, such as COMMON_VALIDATE_ENUM, is not
        // handed to the service directly.
        List<SwShiftBillValidateService.SwShiftValidateEnum> swShiftValidateEnums = new ArrayList<>(validateEnums);
        //忽略指定的校验类型
        String ignoreTypeStr = this.getOption().getVariableValue("ignore_wts_swshift_validate_types", "");
        if (HRStringUtils.isNotEmpty(ignoreTypeStr)) {
            // Splits on commas without trimming. For example, "a, b" gives "a" and " b", so type
            // names must be listed without spaces.
            Set<String> ignoreTypes = Arrays.stream(ignoreTypeStr.split(",")).collect(Collectors.toSet());
            swShiftBillContext.setIgnoreValidateTypes(ignoreTypes);
        }

        return SwShiftBillValidateService.getInstance().validate(swShiftBillContext, swShiftValidateEnums, false);
    }

    private void handleFailMsg(List<SwValidateMsgVo> failMsgs) {
        // 输出阻塞性的校验失败信息
        outputError(failMsgs);
        // Groups messages by bill id so each data entity below picks up only its own messages.
        Map<Long, List<SwValidateMsgVo>> msgMap = failMsgs.stream()
                .collect(Collectors.groupingBy(SwValidateMsgVo::getBillId));
        // 校验成功的单据
        List<ExtendedDataEntity> validateSuccessData = BillValidateOutputInfoService.getValidateSuccessData(this.getDataEntities(), this.getFalseDataEntities());
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            long billPkId = extendedDataEntity.getDataEntity().getLong("id");
            List<SwValidateMsgVo> swValidateMsgVos = msgMap.get(billPkId);
            if (!WTCCollections.isEmpty(swValidateMsgVos)) {
                // Sorts that bill's messages in place by entry sequence, so warnings appear in row
                // order.
                swValidateMsgVos.sort(Comparator.comparingInt(SwValidateMsgVo::getEntrySeq));
                for (SwValidateMsgVo swValidateMsgVo : swValidateMsgVos) {
                    // A warning is shown only if the bill counts as a success here and
                    // needCheckWorkExp holds for that single bill under the current operation key.
                    if (swValidateMsgVo.getErrorLevel() == ErrorLevel.Warning
                            && validateSuccessData.contains(extendedDataEntity)
                            && BillCommonService.getInstance().needCheckWorkExp(Lists.newArrayList(extendedDataEntity.getDataEntity()), getOperateKey())) {
                        String msg = swValidateMsgVo.getFailMsg();
                        // A positive sequence gets a row label in front. For example, sequence 3
                        // gives entryIndex("3") followed by the message. A sequence of zero or
                        // less stays a bill-level message with no label.
                        if (swValidateMsgVo.getEntrySeq() > 0) {
                            msg = SwShiftBillKDString.entryIndex(String.valueOf(swValidateMsgVo.getEntrySeq())) + msg;
                        }
                        this.addWarningMessage(extendedDataEntity, msg);
                    }
                }
            }
        }
    }

    private void outputError(List<SwValidateMsgVo> failMsgs) {
        // Only Error-level and other non-warning messages get this far.
        // BillValidateOutputInfoService writes them out through this validator's prompt and error
        // callbacks.
        BillValidationResult billValidationResult = transferToValidationResult(failMsgs);
        // 输出错误的单据信息
        new BillValidateOutputInfoService(this, this::addPromptInfo, this::addErrorMessage,
                BillTypeEnum.ADJUSTMENTBILL, billValidationResult)
                .addErrorMessage();
    }

    /**
     * 将校验失败信息转换为单据校验结果
     *
     * @param failMsgs 校验失败的信息
     * @return 转换后的结果
     */
    private BillValidationResult transferToValidationResult(List<SwValidateMsgVo> failMsgs) {
        BillValidationResult result = new BillValidationResult();

        // Entry id 0L marks bill-level messages; all other keys are matched against entry row ids
        // below.
        Map<Long, List<SwValidateMsgVo>> validateMsgMap = failMsgs.stream()
                .collect(Collectors.groupingBy(SwValidateMsgVo::getEntryId));
        List<SwValidateMsgVo> mainEntityMsgList = validateMsgMap.get(0L);
        if (WTCCollections.isNotEmpty(mainEntityMsgList)) {
            for (SwValidateMsgVo swValidateMsgVo : mainEntityMsgList) {
                // Bill-level messages are added only at exactly Error level, with row index -1.
                // Warnings and FatalError at bill level are not added here.
                if (ErrorLevel.Error == swValidateMsgVo.getErrorLevel()) {
                    result.addMainEntityError(-1, swValidateMsgVo.getBillId(), swValidateMsgVo.getFailMsg(), null);
                }
            }
        }
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            BillValidationResult billValidationResult = new BillValidationResult();
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long billId = dataEntity.getLong("id");
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("entryentity");
            // The row index passed to addEntryError is the row's position in entryentity, found by
            // matching the entry id. Every level except Warning is kept at row level.
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryDyn = entryColl.get(index);
                long billEntryId = entryDyn.getLong("id");
                List<SwValidateMsgVo> swValidateMsgVos = validateMsgMap.get(billEntryId);
                if (!WTCCollections.isEmpty(swValidateMsgVos)) {
                    for (SwValidateMsgVo swValidateMsgVo : swValidateMsgVos) {
                        if (swValidateMsgVo.getErrorLevel() == ErrorLevel.Warning) {
                            continue;
                        }
                        billValidationResult.addEntryError(index, billId, billEntryId, swValidateMsgVo.getFailMsg(), null);
                    }
                }
            }
            // Each bill's row errors are formatted against that bill's data before being merged
            // into the combined result.
            BillValidationService.formatErrorMsg(BillResponse.of(billValidationResult), dataEntity, false);
            result.merge(billValidationResult);
        }
        return result;
    }



    private String getRightAppId() {
        // The app id comes from the operation option and feeds the right attributes set on a newly
        // built context.
        return BillCommonService.getInstance().getAppIdFromOp(getOption());
    }

    /**
     * Must be called before validate to take effect, because validateBill only builds a context
     * when this field is null.
     */
    public void setSwShiftBillContext(SwShiftBillContext swShiftBillContext) {
        this.swShiftBillContext = swShiftBillContext;
    }

    public void setValidateMsgVos(List<SwValidateMsgVo> validateMsgVos) {
        this.validateMsgVos = validateMsgVos;
    }



}
