// Stand-in for the platform's time service (a peer server, /goku/rest/v1.5/systime): answers the
// current UTC time, a UTC time as milliseconds since 1970, or a UTC time in this machine's zone,
// as the request asks, with times written "yyyy-MM-dd HH:mm:ss".
package com.huawei.goku.csm;

import com.misator.ame.common.business.model.GetCurrentUtcTimeResp;
import com.misator.ame.common.business.model.GetLongByUtcResp;
import com.misator.ame.common.business.model.TimeOperateReq;
import com.misator.ame.common.business.model.TimeOperateResp;
import com.misator.ame.common.business.model.TimeStringFormat;
import com.misator.ame.common.business.model.TransformUTC2DSTResp;
import com.huawei.goku.framework.common.utils.ConvertionUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

public class SysTimeServiceStub implements HttpHandler
{
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        String answer;
        try
        {
            TimeOperateReq request = ConvertionUtil.convertJson2Bean(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), TimeOperateReq.class);
            answer = ConvertionUtil.convertBean2Json(answer(request));
        }
        catch (IllegalArgumentException | DateTimeParseException e)
        {
            status = 400;
            answer = "{\"code\":\"400\",\"message\":\"" + e.getMessage().replace('"', '\'') + "\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static TimeOperateResp answer(TimeOperateReq request)
    {
        if (request == null)
        {
            throw new IllegalArgumentException("no request");
        }
        TimeOperateResp response = new TimeOperateResp();
        if (request.getGetCurrentUtcTimeReq() != null)
        {
            GetCurrentUtcTimeResp current = new GetCurrentUtcTimeResp();
            current.setTimeFormat(format(LocalDateTime.now(ZoneOffset.UTC), 0));
            response.setCurrentUtcTime(current);
        }
        if (request.getGetLogByUTCReq() != null)
        {
            GetLongByUtcResp millis = new GetLongByUtcResp();
            millis.setLongTimeFormat(parse(request.getGetLogByUTCReq().getUtcTimeFormat())
                    .toInstant(ZoneOffset.UTC).toEpochMilli());
            response.setGetLongByUtc(millis);
        }
        if (request.getTransformUTC2DSTReq() != null)
        {
            LocalDateTime utc = parse(request.getTransformUTC2DSTReq().getUtcTime());
            LocalDateTime local = utc.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault())
                    .toLocalDateTime();
            TransformUTC2DSTResp transformed = new TransformUTC2DSTResp();
            transformed.setTimeFormat(format(local,
                    (int) ChronoUnit.DAYS.between(utc.toLocalDate(), local.toLocalDate())));
            response.setTransformUTC2DST(transformed);
        }
        return response;
    }

    private static LocalDateTime parse(String time)
    {
        if (time == null)
        {
            throw new IllegalArgumentException("no time given");
        }
        return LocalDateTime.parse(time.trim(), FORMAT);
    }

    private static TimeStringFormat format(LocalDateTime time, int dayOffset)
    {
        TimeStringFormat format = new TimeStringFormat();
        format.setStringTimeFormat(time.format(FORMAT));
        format.setDayOffset(dayOffset);
        return format;
    }
}
