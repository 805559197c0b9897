package com.oss;

import com.oss.callback.OSSCompletedCallback;
import com.oss.internal.OSSAsyncTask;
import com.oss.model.DeleteMultipleObjectRequest;
import com.oss.model.DeleteMultipleObjectResult;
import com.oss.model.DeleteObjectRequest;
import com.oss.model.DeleteObjectResult;
import com.oss.model.PutObjectRequest;
import com.oss.model.PutObjectResult;

/**
 * Part of the object-storage stand-in (for the Aliyun OSS Android SDK), written from its callers in
 * this project (alibabaoss/OssTask, OssUploadFilesTask): a bucket is a folder on this machine.
 * The calls the project makes on the store; OSSClient does them.
 */
public interface OSS {

    OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
                                                 OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback);

    PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;

    boolean doesObjectExist(String bucketName, String objectKey) throws ClientException, ServiceException;

    OSSAsyncTask<DeleteObjectResult> asyncDeleteObject(DeleteObjectRequest request,
                                                       OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> completedCallback);

    OSSAsyncTask<DeleteMultipleObjectResult> asyncDeleteMultipleObject(DeleteMultipleObjectRequest request,
                                                                       OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult> completedCallback);
}
