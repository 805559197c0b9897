package com.oss.model;

import java.util.List;

/**
 * Part of the object-storage stand-in (for the Aliyun OSS Android SDK), written from its callers in
 * this project (alibabaoss/OssTask, OssUploadFilesTask): a bucket is a folder on this machine.
 * Deletes several objects of one bucket. Quiet mode is kept only: the callers read no result.
 */
public class DeleteMultipleObjectRequest {
    private final String bucketName;
    private final List<String> objectKeys;
    private final Boolean isQuiet;

    public DeleteMultipleObjectRequest(String bucketName, List<String> objectKeys, Boolean isQuiet) {
        this.bucketName = bucketName;
        this.objectKeys = objectKeys;
        this.isQuiet = isQuiet;
    }

    public String getBucketName() {
        return bucketName;
    }

    public List<String> getObjectKeys() {
        return objectKeys;
    }
}
