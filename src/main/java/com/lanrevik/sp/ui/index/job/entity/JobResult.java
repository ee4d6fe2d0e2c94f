/*
 * Wraps the list of per-task completion states, kept as integers.
 */
package com.lanrevik.sp.ui.index.job.entity;

import java.util.List;

/**
 * 任务完成状态
 */
public class JobResult {
    private List<Integer> taskState;

    public List<Integer> getTaskState() {
        return taskState;
    }
}
