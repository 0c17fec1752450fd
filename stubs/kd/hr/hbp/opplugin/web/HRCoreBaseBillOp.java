// Host stand-in: the base of operation plug-ins on HR bills.
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class HRCoreBaseBillOp extends AbstractOperationServicePlugIn {
}
