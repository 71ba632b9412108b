/*
 * Hands out loggers from a lazily created singleton; getLogger builds a new Logger on every call,
 * so equal names give distinct but equivalent objects.
 */
package nds.log;

/**
 * 日志管理，按名称取得日志
 *
 */
public class LoggerManager {
    private static LoggerManager instance;

    private LoggerManager(){}

    public static synchronized LoggerManager getInstance() {
        if (instance == null){
            instance = new LoggerManager();
        }
        return instance;
    }

    public Logger getLogger(String name) {
        return new Logger(name);
    }
}
