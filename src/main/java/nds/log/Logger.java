/*
 * Prints each debug message to standard error as "name - message", with no level filtering;
 * instances come from LoggerManager because the constructor is package-private.
 */
package nds.log;

/**
 * 日志，按名称写到标准错误输出
 *
 */
public class Logger {
    private String name;

    Logger(String name) {
        this.name = name;
    }

    public void debug(String message) {
        System.err.println(new StringBuilder().append(name).append(" - ").append(message).toString());
    }
}
