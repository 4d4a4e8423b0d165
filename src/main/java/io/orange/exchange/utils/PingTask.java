/*
 * Holds one ping job's inputs (address, ping count, per-ping wait) and its outcome (reachable
 * flag, last ping time, output buffer) as a mutable bean. The constructor sets only the four
 * inputs, so the reachable flag starts false and lastPingTime starts null until a caller sets
 * them.
 */
package io.orange.exchange.utils;

/**
 * ping 任务的参数与结果
 */
public class PingTask {
    private String ip;//ip地址
    private boolean result;//是否可通
    private String lastPingTime;
    /**
     * The constructor keeps the caller's buffer by reference, so text appended through either
     * holder is seen by both.
     */
    private StringBuffer resultBuffer;//返回结果
    private int pingCount;//ping 次数
    private int timeout;//超时时间

    /**
     * pingWtime is stored as the timeout and is read back through getTimeout.
     */
    public PingTask(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.timeout = pingWtime;
        this.pingCount = pingCount;
        this.resultBuffer = resultBuffer;

    }

    public String getLastPingTime() {
        return lastPingTime;
    }

    public void setLastPingTime(String lastPingTime) {
        this.lastPingTime = lastPingTime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public void setResultBuffer(StringBuffer resultBuffer) {
        this.resultBuffer = resultBuffer;
    }

    public int getPingCount() {
        return pingCount;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Reads the result field, which stays false until setReachable is called.
     */
    public boolean isReachable() {
        return result;
    }

    public void setReachable(boolean reachable) {
        this.result = reachable;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
