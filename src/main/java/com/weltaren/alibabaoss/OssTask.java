/*
 * Uploads files to Alibaba Cloud OSS and deletes objects from it through one client built in the
 * constructor. uploadFiles stores a list and starts a handler chain: runnableUploadFile sends one
 * asynchronous put. Its completion callback, on success or failure, advances currentIndex and
 * sends a what=1 message whose handler re-posts the runnable 100 ms later. This repeats until
 * every file has been tried and the shared fields are reset. uploadFile sends a single put without
 * that chain, and cancelTask stops the stored request and any queued step.
 */
package com.weltaren.alibabaoss;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * oss上传工具类
 */
public class OssTask {
    private String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    /**
     * The endpoint can be overridden through the weltaren.ossEndpoint system property, which is
     * read when the object is created.
     */
    private String endpoint = System.getProperty("weltaren.ossEndpoint", "https://oss-cn-shanghai.aliyuncs.com");//上海
    private Context context;
    /**
     * Optional key prefix: when non-empty, each object key is leafDir followed by the file name,
     * e.g. "img/" and "a.jpg" give "img/a.jpg", so any separator must already be part of leafDir.
     */
    private String leafDir = "";
    private OSS oss;
    /**
     * Overwritten by every put from either upload path, so cancelTask can only cancel the request
     * stored last.
     */
    private OSSAsyncTask task;

    /**
     * size is the list length captured by uploadFiles and currentIndex the 1-based position of the
     * file being sent; the chain stops once currentIndex exceeds size.
     */
    public int size = 0;
    public int currentIndex = 1;
    public List<File> files;
    public String bucketName;
    public String prefix;
    public OnUploadListener onUploadListener;
    /**
     * Handler() binds to the looper of the thread that constructs this object; a what=1 message
     * schedules the next chain step after 100 ms, and other messages are ignored.
     */
    public Handler handlerUpload = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                handlerUpload.postDelayed(runnableUploadFile, 100);
            }
        }
    };
    public Runnable runnableUploadFile = new Runnable() {
        @Override
        public void run() {
            // A null or empty list, such as the one left by cancelTask, makes the step do nothing,
            // which ends the chain without resetting the other fields.
            if (files != null && files.size() > 0) {
                // Example: with three files the steps upload positions 1, 2 and 3, read from list
                // indexes 0 to 2, and the step with currentIndex 4 takes the reset branch.
                if (currentIndex <= size) {
                    File file = files.get(currentIndex - 1);

                    PutObjectRequest put;
                    if (TextUtils.isEmpty(leafDir)) {
                        put = new PutObjectRequest(bucketName,
                                file.getName(), file.getPath());
                    } else {
                        put = new PutObjectRequest(bucketName,
                                leafDir + file.getName(), file.getPath());
                    }

                    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize,
                                               long totalSize) {
                            if (onUploadListener != null) {
                                // Progress is reported with the position and total of the chain,
                                // so a listener can show per-file and overall progress together.
                                onUploadListener.onProgress(currentIndex, size, currentSize, totalSize);
                            }
                        }
                    });
                    task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest,
                            PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            if (onUploadListener != null) {
                                String objectKey = request.getObjectKey();
                                // The reported net path is prefix + objectKey, e.g. prefix "p/"
                                // and key "img/a.jpg" give "p/img/a.jpg".
                                onUploadListener.onSuccess(currentIndex, size,
                                        file.getPath(), prefix + objectKey);
                            }

                            // The index advances after the listener call, and the next step is
                            // queued through the handler instead of running here, so it runs on
                            // the handler's thread rather than in this callback.
                            currentIndex++;
                            Message message = new Message();
                            message.what = 1;
                            handlerUpload.sendMessage(message);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException,
                                              ServiceException serviceException) {
                            if (serviceException != null) {
                                serviceException.printStackTrace();
                            }
                            if (clientException != null) {
                                clientException.printStackTrace();
                            }
                            if (onUploadListener != null) {
                                onUploadListener.onFailure(currentIndex, size);
                            }

                            // A failed file still advances the index, so one failure does not stop
                            // the remaining uploads; the listener only learns which position
                            // failed.
                            currentIndex++;
                            Message message = new Message();
                            message.what = 1;
                            handlerUpload.sendMessage(message);
                        }
                    });
                } else {
                    // After the last file the shared fields return to their constructor values so
                    // a later uploadFiles starts fresh; the listener is dropped without any final
                    // call.
                    currentIndex = 1;
                    size = 0;
                    files = null;
                    bucketName = "";
                    prefix = "";
                    onUploadListener = null;
                    handlerUpload.removeCallbacks(runnableUploadFile);
                }
            }
        }
    };

    /**
     * Both constructors set the same starting state and build the client; this one leaves leafDir
     * empty, so object keys are bare file names.
     */
    public OssTask(Context context) {
        this.context = context;
        size = 0;
        currentIndex = 1;
        files = null;
        bucketName = "";
        prefix = "";
        onUploadListener = null;
        initOSSClient();
    }

    public OssTask(Context context, String leafDir) {
        this.context = context;
        this.leafDir = leafDir;
        size = 0;
        currentIndex = 1;
        files = null;
        bucketName = "";
        prefix = "";
        onUploadListener = null;
        initOSSClient();
    }

    private void initOSSClient() {
        // The client is built only while oss is null, which means once per instance because only
        // the constructors call this.
        if (null == oss) {
            OSSPlainTextAKSKCredentialProvider credentialProvider =
                    new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(30 * 1000); // 连接超时
            conf.setSocketTimeout(30 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数
            oss = new OSSClient(context, endpoint, credentialProvider, conf);
        }
    }

    /**
     * 判断文件是否存在
     */
    public boolean existFile(String bucketName, String keyName) {
        // Runs a blocking existence check; a null client or any client or service exception yields
        // false, so false does not tell a missing object from a failed request.
        boolean isExist = false;
        if (oss != null) {
            try {
                isExist = oss.doesObjectExist(bucketName, keyName);
            } catch (ClientException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }
        return isExist;
    }

    public void cancelTask() {
        // Only an unfinished stored task is cancelled; a completed one is left alone.
        if (task != null && !task.isCompleted()) {
            task.cancel();
        }
        if (handlerUpload != null) {
            handlerUpload.removeCallbacksAndMessages(null);
            // 上传中的回调还会用到handler: 清空文件列表来停止后续上传
            files = null;
        }
        // The client built earlier is kept, so deletes and existence checks still go through it
        // after cancelling.
        if (context != null) {
            context = null;
        }
    }

    /**
     * Uploads one file outside the handler chain. Both map steps run on an io scheduler, the
     * second builds the put the same way as the chain and starts it asynchronously, and the
     * listener always sees position 1 of 1. A null file is ignored, and the shared list, index and
     * listener fields are not touched.
     */
    public void uploadFile(final File file, final String bucketName, final String prefix, final OnUploadListener onUploadListener) {
        if (null != file) {
            Observable.just(context)
                    .map(new Function<Context, OSS>() {
                        @Override
                        public OSS apply(Context context) throws Exception {
                            // Ignores its input and passes on the shared client.
                            return oss;
                        }
                    })
                    .map(new Function<OSS, String>() {
                        @Override
                        public String apply(OSS oss) throws Exception {
                            PutObjectRequest put;
                            if (TextUtils.isEmpty(leafDir)) {
                                put = new PutObjectRequest(bucketName,
                                        file.getName(), file.getPath());
                            } else {
                                put = new PutObjectRequest(bucketName,
                                        leafDir + file.getName(), file.getPath());
                            }

                            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                                @Override
                                public void onProgress(PutObjectRequest request, long currentSize,
                                                       long totalSize) {
                                    if (onUploadListener != null) {
                                        onUploadListener.onProgress(1, 1, currentSize, totalSize);
                                    }
                                }
                            });
                            task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest,
                                    PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    if (onUploadListener != null) {
                                        String objectKey = request.getObjectKey();
                                        onUploadListener.onSuccess(1, 1,
                                                file.getPath(), prefix + objectKey);
                                    }
                                }

                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientException,
                                                      ServiceException serviceException) {
                                    if (serviceException != null) {
                                        serviceException.printStackTrace();
                                    }
                                    if (clientException != null) {
                                        clientException.printStackTrace();
                                    }
                                    if (onUploadListener != null) {
                                        onUploadListener.onFailure(1, 1);
                                    }
                                }
                            });
                            // The returned path goes to a subscriber with no callbacks, so the
                            // upload result is seen only through the listener.
                            return file.getPath();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }
    }

    /**
     * Replaces any earlier list and listener; a null or empty list is stored but starts nothing,
     * leaving size and currentIndex unchanged.
     */
    public void uploadFiles(List<File> files, String bucketName, String prefix, OnUploadListener onUploadListener) {
        this.files = files;
        this.bucketName = bucketName;
        this.prefix = prefix;
        this.onUploadListener = onUploadListener;
        if (files != null && files.size() > 0) {
            size = files.size();
            currentIndex = 1;
            // The first step is posted after 100 ms, like every later step.
            handlerUpload.postDelayed(runnableUploadFile, 100);
        }
    }

    private OSS getOss() {
        return oss;
    }

    private void setOss(OSS oss) {
        this.oss = oss;
    }


    public void deleteFiles(String bucketName, List<String> keys, OnDeleteListener onDeleteListener) {
        //传入对象集合，填写objectName的列表
        DeleteMultipleObjectRequest request = new DeleteMultipleObjectRequest(bucketName, keys, true);
        oss.asyncDeleteMultipleObject(request, new OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult>() {
            @Override
            public void onSuccess(DeleteMultipleObjectRequest request, DeleteMultipleObjectResult result) {
                Log.i("DeleteMultipleObject", "success");
                if (onDeleteListener != null) {
                    onDeleteListener.onSuccess();
                }
            }

            @Override
            public void onFailure(DeleteMultipleObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (onDeleteListener != null) {
                    onDeleteListener.onFailure();
                }
                // Only a client exception is printed; a service exception reaches the listener as
                // a failure without being logged.
                if (clientException != null) {
                    clientException.printStackTrace();
                }
            }
        });
    }

    public void deleteFile(String bucketName, String objectKey, OnDeleteListener onDeleteListener) {
        //传入对象
        DeleteObjectRequest request = new DeleteObjectRequest(bucketName, objectKey);
        // Deletes a single key asynchronously with the same listener contract and logging as
        // deleteFiles.
        oss.asyncDeleteObject(request, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                Log.d("asyncDeleteObject", "success!");
                if (onDeleteListener != null) {
                    onDeleteListener.onSuccess();
                }
            }

            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (onDeleteListener != null) {
                    onDeleteListener.onFailure();
                }
                if (clientException != null) {
                    clientException.printStackTrace();
                }
            }
        });
    }

    /**
     * Positions are 1-based and size is the total, with uploadFile always reporting 1 and 1;
     * netPath is the prefix joined with the object key.
     */
    public interface OnUploadListener {
        void onSuccess(int currentIndex, int size, String localPath, String netPath);

        void onProgress(int currentIndex, int size, long currentSize, long totalSize);

        void onFailure(int currentIndex, int size);
    }

    public interface OnDeleteListener {
        void onSuccess();

        void onFailure();
    }
}
