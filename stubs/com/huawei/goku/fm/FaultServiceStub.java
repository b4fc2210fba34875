// Stand-in for the platform's fault service (a peer server, /fm/sendAlarm): keeps the alarms that
// are raised (category 1) until they are cleared (category 2), one per object, resource and alarm
// id. It answers nothing when it took the alarm, and an error with a code and a message when it
// could not.
package com.huawei.goku.fm;

import com.misator.ame.common.model.Alarm;
import com.huawei.goku.framework.common.utils.ConvertionUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.wcc.framework.log.AppLogger;

public class FaultServiceStub implements HttpHandler
{
    private static final AppLogger LOGGER = AppLogger.getInstance(FaultServiceStub.class);

    private static final int RAISE = 1;

    private static final int CLEAR = 2;

    /**
     * the raised alarms by moc, resource id and alarm id
     */
    private static final Map<String, Alarm> RAISED = new ConcurrentHashMap<String, Alarm>();

    /**
     * The alarms raised and not cleared, as the fault service lists them: "moc/resource id/alarm id"
     * of each.
     */
    public static Set<String> raised()
    {
        return new TreeSet<String>(RAISED.keySet());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String error;
        try
        {
            error = take(ConvertionUtil.convertJson2Bean(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Alarm.class));
        }
        catch (IllegalArgumentException e)
        {
            error = "the alarm is not JSON";
        }
        byte[] body = error == null ? new byte[0]
                : ("{\"code\":\"1\",\"message\":\"" + error + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /**
     * @return why the alarm was not taken, or null
     */
    private static String take(Alarm alarm)
    {
        if (alarm == null || alarm.moc == null || alarm.resourceID == null || alarm.alarmID == null)
        {
            return "an alarm names its object, resource and alarm id";
        }
        String key = alarm.moc + '/' + alarm.resourceID + '/' + alarm.alarmID;
        if (alarm.category == RAISE)
        {
            RAISED.put(key, alarm);
            LOGGER.info("alarm {} raised at {}", key, alarm.occurTime);
            return null;
        }
        if (alarm.category == CLEAR)
        {
            if (RAISED.remove(key) != null)
            {
                LOGGER.info("alarm {} cleared at {}", key, alarm.clearTime);
            }
            return null;
        }
        return "unknown alarm category " + alarm.category;
    }
}
