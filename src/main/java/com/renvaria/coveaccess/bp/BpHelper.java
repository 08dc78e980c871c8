/*
 * Converts blood-pressure readings both ways between the app's epoch-millisecond BpData and the
 * server bean, whose time is UTC text. Both directions share one pattern through serverFormat, so
 * changing it affects upload and download together.
 */
package com.renvaria.coveaccess.bp;

import com.renvaria.coveaccess.bp.model.BpData;
import com.renvaria.coveaccess.model.server.BpDataBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Maps BP readings between the app's BpData and the server's BpDataBean. */
public class BpHelper {
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Builds a new formatter on each call, because SimpleDateFormat holds mutable state and must
     * not be shared between threads. The English locale keeps the digits ASCII whatever the device
     * locale is.
     */
    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static BpDataBean getBpDataBeanFrom(BpData bpData) {
        BpDataBean bean = new BpDataBean();
        // The pattern has no milliseconds, so a round trip drops them: timeStamp 1500 formats as
        // 1970-01-01T00:00:01 and parses back as 1000.
        bean.setDateTime(serverFormat().format(new Date(bpData.getTimeStamp())));
        bean.setSystolic(bpData.getSystolic());
        bean.setDiastolic(bpData.getDiastolic());
        bean.setHeartRate(bpData.getHeartRate());
        bean.setDeviceId(bpData.getMacAddress());
        return bean;
    }

    /** Missing numbers become 0; an unreadable time becomes 0 (epoch). */
    public static BpData getBpDataFrom(BpDataBean bean) {
        BpData bpData = new BpData();
        if (bean.getDateTime() != null) {
            try {
                bpData.setTimeStamp(serverFormat().parse(bean.getDateTime()).getTime());
            } catch (ParseException ignored) {
            }
        }
        // The null check comes first because unboxing a null Integer would throw
        // NullPointerException.
        bpData.setSystolic(bean.getSystolic() != null ? bean.getSystolic() : 0);
        bpData.setDiastolic(bean.getDiastolic() != null ? bean.getDiastolic() : 0);
        bpData.setHeartRate(bean.getHeartRate() != null ? bean.getHeartRate() : 0);
        bpData.setMacAddress(bean.getDeviceId());
        return bpData;
    }
}
