/*
 * Result callback: success and failure each deliver a string array.
 */
package com.cylara.acsdk.widget;

public interface ResultCallback {

    void onSuccess(String[] exams);

    void onFailure(String[] exams);

}
