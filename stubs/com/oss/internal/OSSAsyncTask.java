package com.oss.internal;

import java.util.concurrent.Future;

/**
 * Part of the object-storage stand-in (for the Aliyun OSS Android SDK), written from its callers in
 * this project (alibabaoss/OssTask, OssUploadFilesTask): a bucket is a folder on this machine.
 * One async request running on the client's worker pool.
 */
public class OSSAsyncTask<T> {
    private Future<?> future;

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public boolean isCompleted() {
        return future != null && future.isDone();
    }

    /**
     * Stops the request: a copy in progress stops and answers onFailure.
     */
    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }
}
