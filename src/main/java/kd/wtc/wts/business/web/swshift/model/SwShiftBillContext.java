/*
 * What the checks of one operation on shift application bills share. fillDataInfo loads the
 * attendance files that the bills name through the right field.
 */
package kd.wtc.wts.business.web.swshift.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * Setters fill it before validate reads it; rightField must be set before fillDataInfo, since it
 * names the bill field that holds the attendance file.
 */
public class SwShiftBillContext {
    /**
     * The caller's list is kept, not copied, so later changes to it show here.
     */
    private final List<DynamicObject> bills;
    private String operateKey;
    private boolean checkWarning;
    private String appId;
    private String entityKey;
    private String rightField;
    private Map<String, Object> currOpAttachmentMap;
    /**
     * Empty by default so validate can call contains without a setter call; setting null would
     * make that call throw.
     */
    private Set<String> ignoreValidateTypes = Collections.emptySet();
    /** The attendance files by id; null until fillDataInfo has run. */
    private Map<Long, DynamicObject> attFileMap;

    public SwShiftBillContext(List<DynamicObject> bills) {
        this.bills = bills;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }

    public void setRightAttr(String appId, String entityKey, String rightField) {
        this.appId = appId;
        this.entityKey = entityKey;
        this.rightField = rightField;
    }

    public void setCurrOpAttachmentMap(Map<String, Object> currOpAttachmentMap) {
        this.currOpAttachmentMap = currOpAttachmentMap;
    }

    public void setIgnoreValidateTypes(Set<String> ignoreValidateTypes) {
        this.ignoreValidateTypes = ignoreValidateTypes;
    }

    public void fillDataInfo() {
        // One id per bill; bills sharing a file repeat its id in the in filter.
        List<Long> attFileIds = bills.stream().map(bill -> WTCDynamicObjectUtils.getBaseDataId(bill, rightField)).collect(Collectors.toList());
        // Only id, boid and archivedate are loaded; archivedate is what the archive check reads.
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").query("id,boid,archivedate", new QFilter[]{new QFilter("id", "in", attFileIds)});
        // Files not found are absent from the map, so getAttFile gives null for their bills.
        attFileMap = Arrays.stream(attFiles).collect(Collectors.toMap(attFile -> attFile.getLong("id"), Function.identity()));
    }

    public boolean isDataFilled() {
        // True after the first fill even when no file was found, so fillDataInfo is not repeated.
        return attFileMap != null;
    }

    public DynamicObject getAttFile(DynamicObject bill) {
        // Calling this before fillDataInfo throws NullPointerException, as the map is still null.
        return attFileMap.get(WTCDynamicObjectUtils.getBaseDataId(bill, rightField));
    }

    public List<DynamicObject> getBills() {
        return bills;
    }

    public Map<String, Object> getCurrOpAttachmentMap() {
        // May be null when no setter ran; the attachment check treats that like empty.
        return currOpAttachmentMap;
    }

    public Set<String> getIgnoreValidateTypes() {
        return ignoreValidateTypes;
    }
}
