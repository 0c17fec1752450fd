// Host stand-in: one operation message: its level, the record's position and the text.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateInfo {
    private final ErrorLevel level;
    private final int dataEntityIndex;
    private final String message;

    public OperateInfo(ErrorLevel level, int dataEntityIndex, String message) {
        this.level = level;
        this.dataEntityIndex = dataEntityIndex;
        this.message = message;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return level + " #" + dataEntityIndex + ": " + message;
    }
}
