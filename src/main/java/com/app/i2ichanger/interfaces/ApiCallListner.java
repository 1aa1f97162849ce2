/*
 * Callbacks for one API request's lifecycle, each tagged with the request code the caller
 * supplied.
 */
package com.app.i2ichanger.interfaces;

import com.app.i2ichanger.Model.IModel;

public interface ApiCallListner {
    void onStartLoading(int requestCode);

    void onProgress(int requestCode, int progress);

    void onSuccess(int requestCode, IModel model);

    void onFail(int requestCode, IModel model);
}
