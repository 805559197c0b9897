package com.oss;

/**
 * Part of the object-storage stand-in (for the Aliyun OSS Android SDK), written from its callers in
 * this project (alibabaoss/OssTask, OssUploadFilesTask): a bucket is a folder on this machine.
 * A failure reported by the store itself.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
