package com.oss.model;

/**
 * Part of the object-storage stand-in (for the Aliyun OSS Android SDK), written from its callers in
 * this project (alibabaoss/OssTask, OssUploadFilesTask): a bucket is a folder on this machine.
 * The answer to a finished upload; it carries nothing the callers read.
 */
public class PutObjectResult {
}
