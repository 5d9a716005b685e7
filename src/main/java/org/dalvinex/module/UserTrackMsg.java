package org.dalvinex.module;

/**
 * 客户追踪: the trip's time span, passed to the track service (local broadcast).
 */
public class UserTrackMsg extends BaseMsg {
    private long startTime;
    private long time;

    public UserTrackMsg() {
        setType(MsgType.USER_TRACK);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
