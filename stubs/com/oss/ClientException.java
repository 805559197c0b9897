package com.oss;

/**
 * Part of the object-storage stand-in (for the Aliyun OSS Android SDK), written from its callers in
 * this project (alibabaoss/OssTask, OssUploadFilesTask): a bucket is a folder on this machine.
 * A failure on this side: a missing local file, a failed read or write, a cancelled task.
 */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
