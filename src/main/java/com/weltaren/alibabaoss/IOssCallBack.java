/*
 * Declares callbacks for integer upload progress, success and failure.
 */
package com.weltaren.alibabaoss;

public interface IOssCallBack {
    void progress(int i);

    void success();

    void failure();
}
