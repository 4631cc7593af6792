/*
 * Serializable task schedule: a list of TasksBean entries plus a long next value. Each task
 * carries an id, an executor, long start, version, delay and period values, a limit, an
 * execTimeRange string and a list of action strings.
 */
package com.xyz.base.service.app.bean;

import java.io.Serializable;
import java.util.List;

public class DeployTaskBean implements Serializable{

    public List<TasksBean> tasks;
    public long next;

    public static class TasksBean implements Serializable{
        public String id;
        public String executor;
        public long start;
        public long version;
        public long delay;
        public String execTimeRange;
        public int limit;
        public long period;
        public List<String> action;
    }
}
