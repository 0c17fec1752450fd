// Stand-in for the attendance app's invalid-exception record: the fields the plug-ins set, kept as
// a record that the service stores as it is.
package kd.wtc.wtp.common.model.invalidexbill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class InValidExBillDto extends DynamicObject {
    public void setOrgId(long orgId) {
        set("orgId", orgId);
    }

    public void setBillno(String billno) {
        set("billno", billno);
    }

    public void setBilltype(String billtype) {
        set("billtype", billtype);
    }

    public void setBillid(long billid) {
        set("billid", billid);
    }

    public void setBillentryid(long billentryid) {
        set("billentryid", billentryid);
    }

    public void setAttfilebo(long attfilebo) {
        set("attfilebo", attfilebo);
    }

    public void setAttfilevid(long attfilevid) {
        set("attfilevid", attfilevid);
    }

    public void setExinfo(String exinfo) {
        set("exinfo", exinfo);
    }

    public void setStartdate(Date startdate) {
        set("startdate", startdate);
    }

    public void setEnddate(Date enddate) {
        set("enddate", enddate);
    }
}
