/*
 * Removes shift-group authorization records and resets the authorization status of any shift group
 * left with none. The selected record keys arrive as a Base64-serialized array in the "pklist"
 * option. The code first reads the shift group of each record to be deleted, because those links
 * are gone once the rows are removed. It then deletes the rows, re-queries which of those groups
 * still have records, and writes authstatus "0" plus modifier and time to the rest. Every query,
 * delete and update runs in batches of 1000 keys, and the writes share one transaction.
 */
package kd.wtc.wts.opplugin.web.shiftgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description 班次管理员orgView解除授权
 */
public final class ShiftGroupCancelAuthOp extends HRDataBaseOp {
    /**
     * Upper bound of keys per IN filter, delete call or update. For example, 2500 keys are handled
     * as slices 0–999, 1000–1999 and 2000–2499.
     */
    private static final int BATCH_SIZE = 1000;

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // A null or empty key array means nothing was selected, so the method returns before any
        // query or transaction is opened.
        Object[] primaryKeyValues = (Object[]) SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("pklist"));
        if (primaryKeyValues == null || primaryKeyValues.length == 0) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wts_shiftauthorg");
        //试试分批处理，每一批数据1000行
        List<Object> allPkList = Arrays.asList(primaryKeyValues);
        // Collected before deletion: after the delete, the removed rows can no longer tell which
        // groups they belonged to. It is a set, so many records of one group give a single entry.
        Set<Long> shiftGroupIds = new HashSet<>(16);
        for (int i = 0; i < allPkList.size(); i += BATCH_SIZE) {
            List<Object> batchPkList = allPkList.subList(i, Math.min(i + BATCH_SIZE, allPkList.size()));
            DynamicObject[] batchAuthInfo = serviceHelper.query("shiftgroup", new QFilter[]{new QFilter("id", "in", batchPkList)});
            //所有涉及的班次组
            Arrays.stream(batchAuthInfo).forEach(obj -> shiftGroupIds.add(obj.getLong("shiftgroup.id")));
        }
        // The deletes and status updates below run under this handle. A failure at any step marks
        // the handle for rollback, so partly deleted records are not kept.
        try (TXHandle handle = TX.required()) {
            try {
                //多批次删除授权信息
                for (int i = 0; i < allPkList.size(); i += BATCH_SIZE) {
                    List<Object> batchPkList = allPkList.subList(i, Math.min(i + BATCH_SIZE, allPkList.size()));
                    serviceHelper.delete(batchPkList.toArray());
                }
                //校验是否还有其他授权
                Set<String> hasAuthSet = new HashSet<>(16);
                List<Long> shiftGroupIdList = new ArrayList<>(shiftGroupIds);
                for (int i = 0; i < shiftGroupIdList.size(); i += BATCH_SIZE) {
                    List<Long> batchGroupIds = shiftGroupIdList.subList(i, Math.min(i + BATCH_SIZE, shiftGroupIdList.size()));
                    // This runs after the deletes, so it only finds records of these groups that
                    // were not part of the selection.
                    DynamicObject[] hasAuthInfo = serviceHelper.query("shiftgroup", new QFilter[]{new QFilter("shiftgroup", "in", batchGroupIds)});
                    Arrays.stream(hasAuthInfo).forEach(authInfo -> hasAuthSet.add(authInfo.getString("shiftgroup.id")));
                }
                //找出没有授权信息的班次组id
                Set<Long> noAuthGroupIds = shiftGroupIds.stream().filter(shiftId -> !hasAuthSet.contains(String.valueOf(shiftId))).collect(Collectors.toSet());
                //没有授权信息的班次组将状态改为未授权
                if (!noAuthGroupIds.isEmpty()) {
                    HRBaseServiceHelper shiftService = new HRBaseServiceHelper("wts_shiftgroup");
                    List<Long> updateGroupIdList = new ArrayList<>(noAuthGroupIds);
                    for (int i = 0; i < updateGroupIdList.size(); i += BATCH_SIZE) {
                        List<Long> batchUpdateIds = updateGroupIdList.subList(i, Math.min(i + BATCH_SIZE, updateGroupIdList.size()));
                        // Only the three fields about to be changed are loaded, and each batch is
                        // written back before the next one is loaded.
                        DynamicObject[] shiftGroupDy = shiftService.query("authstatus,modifier,modifytime", new QFilter[]{new QFilter("id", "in", batchUpdateIds)});
                        Arrays.stream(shiftGroupDy).forEach(shiftDy -> {
                            shiftDy.set("authstatus", "0");
                            //修改人
                            shiftDy.set("modifier", RequestContext.get().getCurrUserId());
                            //修改时间
                            shiftDy.set("modifytime", new Date());
                        });
                        shiftService.update(shiftGroupDy);
                    }
                }
            } catch (Throwable throwable) {
                // The rollback is marked before rethrowing, and the original throwable is kept as
                // the cause of the business exception.
                handle.markRollback();
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            }
        }
    }
}
