/*
 * The same lifecycle callbacks as ApiCallListner, plus parseResponse, which turns a request code's
 * raw response string into an IModel.
 */
package com.app.i2ichanger.interfaces;

import com.app.i2ichanger.Model.IModel;

public interface ApiParseListner {
    void onStartLoading(int requestCode);

    void onProgress(int requestCode, int progress);

    void onSuccess(int requestCode, IModel model);

    void onFail(int requestCode, IModel model);

    IModel parseResponse(int requestCode, String response);
}
