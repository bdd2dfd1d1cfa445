/*
 * Runs one attempt of a named server call on an AsyncTask and reports the outcome to the listener
 * on the main thread. doInBackground invokes the IRequestV2 method of that name by reflection on
 * the current request. When looping is on and the answer lacks data or the call throws, it sleeps,
 * launches a new task with the count one higher through RequestHelper.launchTask, and returns
 * null. A non-null result reaches onSuccess from onPostExecute; a final failure of the invoked
 * method becomes a JSON error that is reported and sent to onError through publishProgress.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.trace.ServerErrorTrace;
import com.cylara.utils.LogFacade;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

class RequestTask extends AsyncTask<Object, Object, String> {
    final String methodName;
    /**
     * -1 turns retrying off; otherwise this is the attempt number from 0, and an attempt may retry
     * while it is at most maxLoopCount.
     */
    final int loopCount;
    final int maxLoopCount;
    final long onceWait;
    final Context context;
    final Bundle bundle;
    final IRequestListener listener;

    RequestTask(String methodName, int loopCount, int maxLoopCount, long onceWait, Context context, Bundle bundle, IRequestListener listener) {
        super();
        this.methodName = methodName;
        this.loopCount = loopCount;
        this.maxLoopCount = maxLoopCount;
        this.onceWait = onceWait;
        this.context = context;
        this.bundle = bundle;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            // the request is dispatched by name to the current IRequestV2 implementation
            Method method = IRequestV2.class.getMethod(this.methodName, Context.class, Bundle.class);
            LogFacade.logInfo("HttpRequester", String.format("execute method is %s  loopCount is %s maxLoopCount is %s  onceWait  is %s", method.getName(), this.loopCount, this.maxLoopCount, this.onceWait));
            // An unknown method name makes getMethod throw NoSuchMethodException, and a failure
            // inside the method arrives wrapped in InvocationTargetException; both go to the catch
            // below.
            String result = (String)method.invoke(CloudAppRequestManager.getRequest(), this.context, this.bundle);
            // An empty answer skips the data check and is returned as is.
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // optString gives an empty string when "data" is absent, and a JSON null reads
                // back as the text "null", hence both checks below.
                String data = json.optString("data");
                // poll again while no data has arrived and the loop limit is not reached
                if ((TextUtils.isEmpty(data) || "null".equals(data)) && -1 != this.loopCount && this.loopCount <= this.maxLoopCount) {
                    // Example: with maxLoopCount 3, attempt 3 passes 3 <= 3 and launches attempt
                    // 4; attempt 4 fails the test and returns its answer unchanged.
                    int nextCount = this.loopCount + 1;
                    Thread.sleep(this.onceWait);
                    LogFacade.logInfo("HttpRequester", String.format("method  %s loop start count is %s maxCount is %s", this.methodName, nextCount, this.maxLoopCount));
                    RequestHelper.launchTask(this.context, this.methodName, this.bundle, this.listener, nextCount, this.maxLoopCount, this.onceWait);
                    // Null keeps onPostExecute from calling the listener; the relaunched task
                    // reports instead.
                    return null;
                }
            }
            return result;
        } catch (Exception e) {
            Exception failure = e;
            failure.printStackTrace();
            // Failures retry under the same count rule as empty answers, so a throwing call is
            // tried again until the limit.
            if (-1 != this.loopCount && this.loopCount <= this.maxLoopCount) {
                int nextCount = this.loopCount + 1;
                try {
                    // An interrupted sleep is only logged; the retry is still launched.
                    Thread.sleep(this.onceWait);
                } catch (Exception sleepError) {
                    sleepError.printStackTrace();
                }
                LogFacade.logInfo("HttpRequester", String.format(" Exception method  %s loop start count is %s maxCount is %s", this.methodName, nextCount, this.maxLoopCount));
                RequestHelper.launchTask(this.context, this.methodName, this.bundle, this.listener, nextCount, this.maxLoopCount, this.onceWait);
                return null;
            } else {
                JSONObject error = new JSONObject();

                try {
                    // Only this wrapper carries what the invoked IRequestV2 method itself threw.
                    if (failure instanceof InvocationTargetException) {
                        Throwable target = ((InvocationTargetException)failure).getTargetException();
                        if (target instanceof AcsPlayerException) {
                            String originData = ((AcsPlayerException)target).getOriginData();
                            // Server data kept on the exception replaces the error object
                            // wholesale; otherwise the code and the cause's message are used.
                            if (TextUtils.isEmpty(originData)) {
                                error.putOpt("code", ((AcsPlayerException)target).getCode());
                                error.putOpt("message", failure.getCause().getMessage());
                            } else {
                                error = new JSONObject(originData);
                            }
                        } else {
                            // Other thrown types get code -1 and their cause's message when they
                            // have a cause, else their own message.
                            error.putOpt("code", -1);
                            error.putOpt("message", target.getCause() != null ? target.getCause().getMessage() : target.getMessage());
                        }

                        // optInt yields 0 when the server data has no "code" field.
                        ServerErrorTrace.getInstance().reportServerError(this.bundle, error.optInt("code"), error.optString("message"), this.methodName);
                    } else {
                        error.putOpt("code", -1);
                        error.putOpt("message", failure.getCause().getMessage());
                        return null;
                    }
                } catch (Exception reportError) {
                    reportError.printStackTrace();
                }

                // publishProgress hands the error text to onProgressUpdate on the main thread;
                // index 1 carries it.
                this.publishProgress(new Object[]{this.listener, error.toString()});
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Null results from retried or failed attempts end here without calling the listener; an
        // empty answer (no service alert) reaches onSuccess.
        if (result == null) {
            LogFacade.logInfo("HttpRequester", "onPostExecute result is null");
        } else {
            LogFacade.logInfo("HttpRequester", String.format("method is %s request result is %s", this.methodName, result));
            if (this.listener == null) {
                LogFacade.logInfo("HttpRequester", "onPostExecute requestListener is null");
            } else {
                this.listener.onSuccess(result);
            }

        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (this.listener != null) {
            this.listener.onError((String)values[1]);
        }

    }
}
