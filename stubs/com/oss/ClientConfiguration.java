package com.oss;

/**
 * Part of the object-storage stand-in (for the Aliyun OSS Android SDK), written from its callers in
 * this project (alibabaoss/OssTask, OssUploadFilesTask): a bucket is a folder on this machine.
 * The timeouts and retries are kept only (nothing goes over a network); the maximum of
 * concurrent requests sizes the client's worker pool.
 */
public class ClientConfiguration {
    private int connectionTimeout = 15000;
    private int socketTimeout = 15000;
    private int maxConcurrentRequest = 5;
    private int maxErrorRetry = 2;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConcurrentRequest(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    public int getMaxConcurrentRequest() {
        return maxConcurrentRequest;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }
}
