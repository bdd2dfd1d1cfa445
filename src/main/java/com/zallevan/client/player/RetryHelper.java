/*
 * Singleton that decides and tracks stream retries after an error. retry asks PlayerService to
 * schedule a retry after a delay, counts the attempt, and sets the retrying flag; further calls
 * are ignored until setRetryState(false) or reset. canRetry allows up to five attempts.
 * markErrorCode records the latest error and keeps the first code as the pending retry code, which
 * retryWithLastCode reuses.
 */
package com.zallevan.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.zallevan.client.trace.StreamStatusTracer;
import com.cylara.utils.LogFacade;

public class RetryHelper {
    /**
     * isRetryErrorCode reports true for these codes; each lookup is a linear scan of the list.
     */
    private final static List<Integer> retryErrorCodes = new ArrayList<Integer>() {
        {
            add(5021103);
            add(5021104);
            add(5021014);
            add(5021107);
            add(5021108);
            add(2);
            add(-995);
            add(-994);
            add(60110014);
            add(1014);
            add(6660);
            add(6670);
            add(6661);
            add(6680);
        }
    };
    /**
     * -1 means no pending code. The field holds -1 until a setter runs.
     */
    private int lastRetryCode = -1;
    private int errorCode;
    private String errorMessage;
    private AtomicInteger retryCount = new AtomicInteger(0);

    private AtomicBoolean retrying = new AtomicBoolean(false);

    private volatile static RetryHelper instance = null;

    private RetryHelper() {
    }

    public static RetryHelper getInstance() {
        if (instance == null) {
            synchronized (RetryHelper.class) {
                if (instance == null) {
                    instance = new RetryHelper();
                }
            }
        }
        return instance;
    }


    public boolean isRetrying() {
        boolean isRetrying = retrying.get();
        LogFacade.logInfo("RetryHelper", "=======isRetrying======" + isRetrying);
        return isRetrying;
    }


    /**
     * Returns to the starting state: no pending code, zero attempts and the retrying flag cleared,
     * so the next retry call is accepted.
     */
    public synchronized void reset() {
        LogFacade.logInfo("RetryHelper", " ====reset==== ");
        lastRetryCode = -1;
        errorCode = 0;
        errorMessage = null;
        retryCount.set(0);
        setRetryState(false);
    }


    public synchronized void retryWithLastCode() {
        int code = lastRetryCode;
        // Codes listed in isOffer wait 500 ms and all others wait 3000 ms. If no code is pending,
        // -1 is passed on as the code.
        getInstance().retry(code, isOffer(code) ? 500L : 3000L);
    }

    // codes that are retried after a short delay
    private boolean isOffer(int errCode) {
        switch (errCode) {
            case 5021002:
            case 6660:
            case 6670:
            case 6661:
            case 6680:
            case 5021014:
            case 5021107:
                return true;
        }
        return false;
    }

    public int getLastRetryCode() {
        return lastRetryCode;
    }

    public boolean canRetry() {
        LogFacade.logInfo("RetryHelper", String.format("retry count is %s ", retryCount.get()));
        // The count starts at 0 and retry increments it before scheduling, so five retries are
        // allowed; after the fifth the count is 5 and this returns false.
        boolean canRetry = getRetryCount() < 5;
        return canRetry;
    }


    public int getErrorCode() {
        return errorCode;
    }


    public boolean isRetryErrorCode(int errCode) {
        return retryErrorCodes.contains(errCode);
    }


    public synchronized void retry(int errCode, long delay) {
        // Only one retry is in flight at a time. A second call while the flag is set is dropped
        // and not counted.
        if (isRetrying()) {
            LogFacade.logInfo("RetryHelper", String.format("retrying  last retry errCode is %s and current retry errCode is %s", lastRetryCode, errCode));
            return;
        }
        int newRetryCount = retryCount.get() + 1;
        LogFacade.logInfo("RetryHelper", String.format("retrying  last retry errCode is %s and current retry errCode is %s count is %s", lastRetryCode, errCode, newRetryCount));
        retryCount.set(newRetryCount);
        lastRetryCode = errCode;
        StreamStatusTracer.getInstance().reportRetry(String.valueOf(errCode), retryCount.get());
        PlayerService.getInstance().scheduleRetry(errCode, delay);
        setRetryState(true);
    }


    void markErrorCode(int errCode, String errMsg) {
        this.errorCode = errCode;
        this.errorMessage = errMsg;
        LogFacade.logInfo("RetryHelper", " markErrorCode " + errCode);
        // Only the first code after a reset or update becomes the pending code. Later codes update
        // errorCode and errorMessage but leave lastRetryCode alone, and -1 never becomes pending.
        if (-1 == lastRetryCode && -1 != errCode) {
            LogFacade.logInfo("RetryHelper", "markErrorCode errCode is " + errCode);
            lastRetryCode = errCode;
        } else {
            LogFacade.logInfo("RetryHelper", "mLastRetryCode errCode is " + lastRetryCode + " current is " + errCode + " no handle");
        }
    }


    void setRetryState(boolean flag) {
        LogFacade.logInfo("RetryHelper", " ===setRetryState=== " + flag);
        retrying.set(flag);
    }


    public int getRetryCount() {
        return retryCount.get();
    }


    /**
     * Sets a new pending code and restarts the attempt count, so canRetry allows five more tries;
     * the retrying flag is left as it was.
     */
    public void updateLastRetryCode(int retryErrorCode) {
        LogFacade.logInfo("RetryHelper", " updateLastRetryCode " + retryErrorCode);
        retryCount.set(0);
        lastRetryCode = retryErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
