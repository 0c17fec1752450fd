// Host stand-in: what an operation gives back: its messages and the records it saved.
package kd.bos.entity.operate.result;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ValidateResult;

public class OperationResult extends ValidateResult {
    private final DynamicObject[] savedDataEntities;

    public OperationResult(DynamicObject[] savedDataEntities) {
        this.savedDataEntities = savedDataEntities;
    }

    public DynamicObject[] getSavedDataEntities() {
        return savedDataEntities;
    }
}
