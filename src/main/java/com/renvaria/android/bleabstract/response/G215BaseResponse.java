package com.renvaria.android.bleabstract.response;

import com.renvaria.android.bleabstract.request.BleBaseRequest;

/**
 * What the G215 implementation hands itself for one band answer: the SDK object (obj), its items,
 * the activity it belongs to and the request it answers.
 */
public class G215BaseResponse {
    private Object obj;
    private String activityType;
    private BleBaseRequest bleBaseRequest;
    private Object item;

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public BleBaseRequest getBleBaseRequest() {
        return bleBaseRequest;
    }

    public void setBleBaseRequest(BleBaseRequest bleBaseRequest) {
        this.bleBaseRequest = bleBaseRequest;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }
}
