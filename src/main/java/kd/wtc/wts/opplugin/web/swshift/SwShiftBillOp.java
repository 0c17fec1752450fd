/*
 * Operation plugin for the shift application bill, active across save, submit, audit, re-audit and
 * discard. One list of validation messages is handed to the validator when validators are added.
 * The audit transaction later reads it back: bills with messages become invalid-exception records
 * and get status "AP". Before the transaction, submits stamp submitter and date, and re-audit
 * forces status "C". After the transaction, the detail data is handled for every operation. Audit,
 * submit-effect and re-audit then write roster data only for bills in status "C". Discard and
 * re-audit mark the bills' exception records as handled.
 */
package kd.wtc.wts.opplugin.web.swshift;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillOpenApiService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;
import kd.wtc.wts.business.web.swshift.SwShiftBillService;
import kd.wtc.wts.business.web.swshift.SwShiftBillValidateService;
import kd.wtc.wts.business.web.swshift.model.SwShiftBillContext;
import kd.wtc.wts.business.web.swshift.model.SwValidateMsgVo;
import kd.wtc.wts.common.constants.swshift.SwShiftBillKDString;
import kd.wtc.wts.opplugin.web.swshift.validate.SwShiftBillOpValidator;

/**
 * @Description 排班申请单
 */
public final class SwShiftBillOp extends HRCoreBaseBillOp {

    private static final Log LOG = LogFactory.getLog(SwShiftBillOp.class);
    /**
     * Per-instance state shared between onAddValidators and beginOperationTransaction. It is
     * filled only through the validator that receives it, so an audit reads whatever messages it
     * holds by then.
     */
    private final List<SwValidateMsgVo> swValidateMsgVos = new ArrayList<>(0);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Loads every field of the bill, so later steps and services can read any property without
        // missing data.
        args.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        // Also loads the sequence field of each entry, for example "entryentity.seq", so messages
        // can refer to the row position.
        args.getFieldKeys().addAll(billEntityType.getAllEntities().values().stream()
                .filter(entityType -> entityType instanceof EntryType)
                .map(entityType -> entityType.getName() + ".seq")
                .collect(Collectors.toList()));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // 排班申请单通用校验逻辑
        SwShiftBillOpValidator swShiftBillOpValidator = new SwShiftBillOpValidator();
        if (null != args.getDataEntities()) {
            final DynamicObject[] dataEntities = args.getDataEntities();
            for (DynamicObject dataEntity : dataEntities) {
                // An id of 0 marks a bill that was never saved. Assigning a real id here, before
                // validation, lets failure messages be grouped by bill id and matched back to the
                // bill in setUnValidExBills.
                if (dataEntity.getLong("id") == 0) {
                    dataEntity.set("id", ORM.create().genLongId(this.billEntityType));
                }
            }
            // The option defaults to "false", and only the exact string "true" counts as an
            // import.
            String importTag = getOption().getVariableValue("importtag_of_datasource", "false");
            boolean isFromImport = "true".equals(importTag);
            boolean fromOpenApi = BillCommonService.getInstance().isFromOpenApi(getOption());
            // The prepared context is built only for save or submit coming from import or the open
            // API. Other callers get the validator without a context.
            if ((isFromImport || fromOpenApi) && null != operateMeta && ("save".equals(operateMeta.get("key")) || "submit".equals(operateMeta.get("key")))) {
                SwShiftBillContext swShiftBillContext = new SwShiftBillContext(Arrays.stream(dataEntities).collect(Collectors.toList()));
                //设置操作权限
                swShiftBillContext.setRightAttr(BillCommonService.getInstance().getAppIdFromOp(getOption()), billEntityType.getName(), "attfilebasef7");

                List<DynamicObject> billDyns = Arrays.asList(dataEntities);
                //openApi 调用导入时，传入附件后，移动附件
                BillOpenApiService.getInstance().setBillAttFileInfo(billDyns);
                //授权填充数据
                swShiftBillContext.fillDataInfo();
                swShiftBillOpValidator.setSwShiftBillContext(swShiftBillContext);

                //openApi 调用导入时，传入附件后，附件必填跳过检查
                getOption().setVariableValue("ignore_wts_swshift_validate_types", SwShiftBillValidateService.SwShiftValidateEnum.ATTACH_MUST.getValidateType());
                //提交 时返回的错误信息中去除单据编号
                swShiftBillOpValidator.setAddBillNoForContent(false);
            }
        }
        // The shared message list is attached in every case, including when there are no data
        // entities.
        swShiftBillOpValidator.setValidateMsgVos(swValidateMsgVos);
        args.addValidator(swShiftBillOpValidator);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        // 提交、提交生效，需要赋值提交人与提交日期
        if (StringUtils.equalsAny(args.getOperationKey(), "submit", "submiteffect")) {
            long currUserId = RequestContext.get().getCurrUserId();
            // One timestamp is taken, so all bills in one submit get the same submit date.
            Date now = WTCDateUtils.toDate(LocalDateTime.now());
            for (DynamicObject dataEntity : args.getDataEntities()) {
                dataEntity.set("submitter", currUserId);
                dataEntity.set("submitdate", now);
            }
        } else if (StringUtils.equalsAny(args.getOperationKey(), "wtcreaudit")) {
            // 复审时单据状态置为已审核
            for (DynamicObject dataEntity : args.getDataEntities()) {
                // The status is set before the transaction so that endOperationTransaction's
                // filter on "C" includes these bills when writing roster data.
                dataEntity.set("billstatus", "C");
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // 审核时，存在校验错误的单据生成无效异常单据
        if (StringUtils.equalsAny(args.getOperationKey(), "audit") && null != args.getDataEntities()) {
            setUnValidExBills(args.getDataEntities(), swValidateMsgVos);
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        LOG.info("SwShiftBillOp.endOperationTransaction:{}", args.getOperationKey());
        // Runs for every operation key, before the key-specific branches below.
        SwShiftBillService.getInstance().handleDetailDyInOp(args.getDataEntities(), args.getOperationKey());
        // 提交生效、审核，更新排班数据，提交不影响排班数据
        if (StringUtils.equalsAny(args.getOperationKey(), "audit", "submiteffect", "wtcreaudit")) {
            // Bills switched to "AP" by setUnValidExBills during this audit are left out here, so
            // they write no roster data.
            List<DynamicObject> auditPassBillList = Arrays.stream(args.getDataEntities()).filter(billDy -> "C".equals(billDy.getString("billstatus"))).collect(Collectors.toList());
            SwShiftBillService.getInstance().saveRosterDataByBillIds(auditPassBillList);
        }
        // 废弃、复审的单据，标记异常已处理
        if (StringUtils.equalsAny(args.getOperationKey(), "discard", "wtcreaudit")) {
            // The bill type "SW" matches the type given to the exception records created in
            // setUnValidExBills.
            InValidExBillService.getInstance().markExBillHandled(Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("id")).collect(Collectors.toList()), "SW");
        }
    }

    /**
     * Builds one exception record for each bill with at least one message, then saves all of them
     * in one call. Bills without messages are left unchanged. Messages are grouped by bill id, so
     * several failures of one bill end up in a single record.
     */
    private void setUnValidExBills(final DynamicObject[] dataEntities, List<SwValidateMsgVo> swValidateMsgVos) {

        final List<InValidExBillDto> inValidExBillDtos = Lists.newArrayListWithCapacity(dataEntities.length);
        final Map<Long, List<SwValidateMsgVo>> failMsgMap = swValidateMsgVos.stream().collect(Collectors.groupingBy(SwValidateMsgVo::getBillId));
        for (DynamicObject dataEntity : dataEntities) {
            final List<SwValidateMsgVo> failMsgs = failMsgMap.get(dataEntity.getLong("id"));
            // 存在校验错误
            if (failMsgs != null && !failMsgs.isEmpty()) {
                InValidExBillDto inValidExBillDto = new InValidExBillDto();
                inValidExBillDto.setOrgId(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "org"));
                inValidExBillDto.setBillno(dataEntity.getString("billno"));
                inValidExBillDto.setBilltype("SW");
                inValidExBillDto.setBillid(dataEntity.getLong("id"));
                // Entry id 0 marks the record as belonging to the whole bill rather than to one
                // entry row.
                inValidExBillDto.setBillentryid(0L);
                inValidExBillDto.setAttfilebo(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfile"));
                inValidExBillDto.setAttfilevid(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfilebasef7"));
                // A message with a positive entry sequence is prefixed with the entry-index text,
                // and other messages are used as is. Messages are joined with newlines. For
                // example, a failure on row 2 and a failure at bill level give "<row-2
                // prefix>msg1\nmsg2".
                String exInfo = failMsgs.stream().map(failMsg -> failMsg.getEntrySeq() > 0
                                ? SwShiftBillKDString.entryIndex(String.valueOf(failMsg.getEntrySeq())) + failMsg.getFailMsg()
                                : failMsg.getFailMsg())
                        .collect(Collectors.joining("\n"));
                inValidExBillDto.setExinfo(exInfo);
                // 单据添加开始、结束日期
                DynamicObjectCollection entryCollDys = dataEntity.getDynamicObjectCollection("entryentity");
                // Sized for two dates per entry: the start date and the end date.
                List<Date> dates = Lists.newArrayListWithExpectedSize(entryCollDys.size() * 2);
                for (DynamicObject entryDy : entryCollDys) {
                    dates.add(entryDy.getDate("swdate"));
                    dates.add(entryDy.getDate("todate"));
                }
                // Null dates are skipped. For entries (3rd–5th) and (1st–null), start is the 1st
                // and end is the 5th. If the bill has no entries or only null dates, both stay
                // null.
                Date minDate = dates.stream().filter(Objects::nonNull).min(Date::compareTo).orElse(null);
                Date maxDate = dates.stream().filter(Objects::nonNull).max(Date::compareTo).orElse(null);
                inValidExBillDto.setStartdate(minDate);
                inValidExBillDto.setEnddate(maxDate);
                inValidExBillDtos.add(inValidExBillDto);
                // 异常处理中，手动保存无效异常信息，需要修改主表单据状态
                dataEntity.set("billstatus", "AP");
            }
        }
        // Called even when no bill had messages, in which case the list is empty.
        InValidExBillService.getInstance().addExBills(inValidExBillDtos);
    }
}
