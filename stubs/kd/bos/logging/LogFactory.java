// Host stand-in: hands out loggers that write through java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (message, args) -> logger.info(String.format(message.replace("{}", "%s"), args));
    }
}
