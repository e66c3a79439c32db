/*
 * A singleton reporter that only writes each report's type, parameters and extra to the log.
 */
package stats;

import com.tormedex.lib.utils.ALog;

import java.util.Map;

/**
 * 统计上报,写入日志
 */
public class StatisticsReporter {
    private static final StatisticsReporter INSTANCE = new StatisticsReporter();

    public static StatisticsReporter getInstance() {
        return INSTANCE;
    }

    public void report(String type, Map<String, String> params, String extra) {
        // The map is rendered through its toString as {key=value}, and nothing is sent anywhere
        // else.
        ALog.info("report type=" + type + " params=" + params + " extra=" + extra);
    }
}
