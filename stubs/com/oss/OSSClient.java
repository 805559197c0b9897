package com.oss;

import android.content.Context;

import com.oss.callback.OSSCompletedCallback;
import com.oss.callback.OSSProgressCallback;
import com.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.oss.internal.OSSAsyncTask;
import com.oss.model.DeleteMultipleObjectRequest;
import com.oss.model.DeleteMultipleObjectResult;
import com.oss.model.DeleteObjectRequest;
import com.oss.model.DeleteObjectResult;
import com.oss.model.PutObjectRequest;
import com.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Part of the object-storage stand-in (for the Aliyun OSS Android SDK), written from its callers in
 * this project (alibabaoss/OssTask, OssUploadFilesTask): a bucket is a folder on this machine.
 * The store's root folder is the system property weltaren.ossRoot, by default
 * <java.io.tmpdir>/weltaren-oss; object <objectKey> of bucket <bucket> is the file
 * <root>/<bucket>/<objectKey>. The endpoint and keys are ignored: nothing goes over a network.
 * A bucket's folder is made by its first upload. Async calls run on a worker pool of
 * maxConcurrentRequest threads and answer on that worker thread.
 */
public class OSSClient implements OSS {
    public static final String ROOT_PROPERTY = "weltaren.ossRoot";
    private final ThreadPoolExecutor executor;

    public OSSClient(Context context, String endpoint, OSSPlainTextAKSKCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        int threads = Math.max(1, conf.getMaxConcurrentRequest());
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, "oss-local");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    private static File root() {
        String tmp = new File(System.getProperty("java.io.tmpdir"), "weltaren-oss").getPath();
        return new File(System.getProperty(ROOT_PROPERTY, tmp));
    }

    private static File objectFile(String bucketName, String objectKey) throws ClientException {
        if (bucketName == null || bucketName.isEmpty() || objectKey == null || objectKey.isEmpty()) {
            throw new ClientException("A bucket name and an object key are required");
        }
        return new File(new File(root(), bucketName), objectKey);
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        String path = request.getUploadFilePath();
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) {
            throw new ClientException("The file to upload does not exist: " + path);
        }
        File target = objectFile(request.getBucketName(), request.getObjectKey());
        target.getParentFile().mkdirs();
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        long total = source.length();
        long current = 0;
        boolean done = false;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new ClientException("The upload was cancelled");
                }
                out.write(buffer, 0, len);
                current += len;
                if (progress != null) {
                    progress.onProgress(request, current, total);
                }
            }
            done = true;
        } catch (IOException e) {
            throw new ClientException("The upload failed: " + e.getMessage(), e);
        } finally {
            if (!done) {
                // no half-written object stays behind
                target.delete();
            }
        }
        return new PutObjectResult();
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
                                                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        OSSAsyncTask<PutObjectResult> task = new OSSAsyncTask<>();
        task.setFuture(executor.submit(() -> {
            try {
                PutObjectResult result = putObject(request);
                completedCallback.onSuccess(request, result);
            } catch (ClientException e) {
                completedCallback.onFailure(request, e, null);
            } catch (ServiceException e) {
                completedCallback.onFailure(request, null, e);
            }
        }));
        return task;
    }

    @Override
    public boolean doesObjectExist(String bucketName, String objectKey) throws ClientException, ServiceException {
        return objectFile(bucketName, objectKey).isFile();
    }

    /**
     * Deleting an object that is not there succeeds, as in an object store.
     */
    private static void delete(String bucketName, String objectKey) throws ClientException {
        File file = objectFile(bucketName, objectKey);
        if (file.exists() && !file.delete()) {
            throw new ClientException("Could not delete " + bucketName + "/" + objectKey);
        }
    }

    @Override
    public OSSAsyncTask<DeleteObjectResult> asyncDeleteObject(DeleteObjectRequest request,
                                                              OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> completedCallback) {
        OSSAsyncTask<DeleteObjectResult> task = new OSSAsyncTask<>();
        task.setFuture(executor.submit(() -> {
            try {
                delete(request.getBucketName(), request.getObjectKey());
                completedCallback.onSuccess(request, new DeleteObjectResult());
            } catch (ClientException e) {
                completedCallback.onFailure(request, e, null);
            }
        }));
        return task;
    }

    @Override
    public OSSAsyncTask<DeleteMultipleObjectResult> asyncDeleteMultipleObject(DeleteMultipleObjectRequest request,
                                                                              OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult> completedCallback) {
        OSSAsyncTask<DeleteMultipleObjectResult> task = new OSSAsyncTask<>();
        task.setFuture(executor.submit(() -> {
            try {
                for (String objectKey : request.getObjectKeys()) {
                    delete(request.getBucketName(), objectKey);
                }
                completedCallback.onSuccess(request, new DeleteMultipleObjectResult());
            } catch (ClientException e) {
                completedCallback.onFailure(request, e, null);
            }
        }));
        return task;
    }
}
