/*
 * Uploads a list of files to OSS one after another with blocking puts and returns the resulting
 * paths from doInBackground. uploadFile handles the file at currentIndex, appends prefix plus
 * object key to netPaths, then calls itself for the next index, so recursion depth grows with the
 * file count. A failure on any file ends the sequence and leaves later files unsent.
 */
package com.weltaren.alibabaoss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.weltaren.asynctask.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * oss多文件同步上传工具类
 */
public class OssUploadFilesTask extends Task {
    private final String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private final String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    /**
     * The endpoint can be overridden through the weltaren.ossEndpoint system property.
     */
    private String endpoint = System.getProperty("weltaren.ossEndpoint", "https://oss-cn-beijing.aliyuncs.com");//北京
    private Context context;
    private String leafDir = "";
    private OSS oss;

    private final List<File> files;
    private final String bucketName;
    private final String prefix;

    private int size = 0;
    private int currentIndex = 1;
    /**
     * Filled in list order, one entry per successfully uploaded file.
     */
    private List<String> netPaths = new ArrayList<>();

    /**
     * Both constructors build the client immediately; this one leaves leafDir empty, so keys are
     * bare file names.
     */
    public OssUploadFilesTask(int taskId, Context context, List<File> files, String bucketName, String prefix) {
        super(taskId, context);
        this.files = files;
        this.bucketName = bucketName;
        this.prefix = prefix;
        this.context = context;
        initOSSClient();
    }

    public OssUploadFilesTask(int taskId, Context context, List<File> files, String bucketName, String prefix, String leafDir) {
        super(taskId, context);
        this.files = files;
        this.bucketName = bucketName;
        this.prefix = prefix;
        this.context = context;
        this.leafDir = leafDir;
        initOSSClient();
    }

    private void initOSSClient() {
        if (null == oss) {
            OSSPlainTextAKSKCredentialProvider credentialProvider =
                    new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(60 * 1000); // 连接超时
            conf.setSocketTimeout(60 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数
            oss = new OSSClient(context, endpoint, credentialProvider, conf);
        }
    }

    @Override
    public Object doInBackground() {
        // A null or empty list returns the still empty netPaths rather than null, so empty input
        // looks like success with no paths.
        if (files != null && files.size() > 0) {
            size = files.size();
            currentIndex = 1;
            uploadFile();
        } else {
            return netPaths;
        }
        return netPaths;
    }


    private void uploadFile() {
        // Example: for two files, calls with currentIndex 1 and 2 upload list indexes 0 and 1, and
        // the call with 3 does nothing and the recursion unwinds.
        if (currentIndex <= size) {
            File file = files.get(currentIndex - 1);
            PutObjectRequest put;
            put = new PutObjectRequest(bucketName,
                    file.getName(), file.getPath());
            if (TextUtils.isEmpty(leafDir)) {
                put = new PutObjectRequest(bucketName,
                        file.getName(), file.getPath());
            } else {
                put = new PutObjectRequest(bucketName,
                        leafDir + file.getName(), file.getPath());
            }
            try {
                // putObject blocks until the upload finishes or throws, so the next file starts
                // only after this one is stored.
                oss.putObject(put);
                String objectKey = put.getObjectKey();
                netPaths.add(prefix + objectKey);

                currentIndex++;
                uploadFile();

            } catch (ClientException e) {
                e.printStackTrace();
                // 有文件上传失败: 返回null, 不把部分路径当作成功
                netPaths = null;
            } catch (ServiceException e) {
                netPaths = null;
            }
        }
    }
}
