package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.model.RequestPayload;
import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Asks for stored history: 01 cmd len 00 [day, startHour, endHour, interval]. The band answers
 * with a 7F multi-packet transfer (header frame [7F, cmd, 0, 0, totalLo, totalHi, ...], then
 * [7F, cmd, idxLo, idxHi, data...]) or a single 81 cmd frame, which ProtocolParser routes by the
 * command name.
 */
public class HistoryDataReq extends BaseRequest {
    public final CommandNames commandName;
    public final RequestPayload requestPayload;

    public HistoryDataReq(CommandNames commandName, RequestPayload requestPayload) {
        super(requestPayload);
        this.commandName = commandName;
        this.requestPayload = requestPayload;
    }

    public RequestPayload getRequestPayload() {
        return requestPayload;
    }

    /** The band's command id for each kind of history. */
    public static int commandId(CommandNames name) {
        switch (name) {
            case GET_HISTORY_DATA_FOR_AUTOMATIC_HR_BP_INTERVAL:
                return 0x02;
            case READ_MANUAL_BP:
                return 0x03;
            case GET_5MIN_TEMPERATURE_DATA:
                return 0x05;
            case GET_5MIN_WALK_DATA:
                return 0x06;
            case GET_HOURLY_WALK_DATA:
                return 0x07;
            case GET_5MIN_RUNNING_DATA:
                return 0x08;
            case GET_HISTORY_DATA_FOR_AUTOMATIC_RR_INTERVAL:
                return 0x09;
            case GET_SEVEN_DAYS_WALK_DATA:
                return 0x0B;
            case GET_1MIN_SLEEP_DATA:
                return 0x0C;
            case GET_10MIN_SLEEP_DATA:
                return 0x0D;
            case GET_1MIN_UV_DATA:
                return 0x0E;
            default:
                throw new IllegalArgumentException("Not a history command: " + name);
        }
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        RequestPayload p = requestPayload;
        List<CommandBytes> list = frame(0x01, commandId(commandName),
                (byte) p.getDay(), (byte) p.getStartHour(), (byte) p.getEndHour(), (byte) p.getTimeInterval());
        list.get(0).setRequestPayload(p);
        return list;
    }

    @Override
    public CommandNames getCommandName() {
        return commandName;
    }

    @Override
    public boolean isPriority() {
        return false;
    }
}
