/*
 * Hands a result from one thread to a thread blocked in waitForResult, using this object's
 * monitor. Waiting ends only after markReady has been called, and then only once a non-null result
 * exists or timeoutMillis has passed since waiting began.
 */
package com.miui.euicc.util;

public class BlockingResultHolder {

    private long timeoutMillis = 10 * 1000;
    private volatile Boolean ready = false;
    private Object result = null;

    public Object waitForResult() {
        long beginTime = System.currentTimeMillis();
        while ((this.result == null && System.currentTimeMillis() - beginTime < this.timeoutMillis)
                || !ready) {
            synchronized (this) {
                try {
                    wait(timeoutMillis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    public void markReady() {
        this.ready = true;
    }

    public void setResultAndNotify(Object result, Boolean notify) {
        this.result = result;
        // With notify false the value is stored without waking anyone, so a waiter sees it only
        // when its current wait ends, up to timeoutMillis later.
        if (notify) {
            synchronized (this) {
                notify();
            }
        }
    }

    public void setResult(Object result) {
        setResultAndNotify(result, true);
    }

    public void setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
