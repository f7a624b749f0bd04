/*
 * Gson model holding the task_id string that requestExpReportTask returns from its web call.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPExpReportTaskModel {

    @SerializedName("task_id")
    public String taskId;
}
