/*
 * Base for background work identified by an id: a subclass does its work in doInBackground and
 * returns any result as an Object.
 */
package com.weltaren.asynctask;

import android.content.Context;

/**
 * 后台任务: 子类在doInBackground中完成工作并返回结果
 */
public abstract class Task {
    protected final int taskId;
    protected final Context context;

    public Task(int taskId, Context context) {
        this.taskId = taskId;
        this.context = context;
    }

    public abstract Object doInBackground();
}
