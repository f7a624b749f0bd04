/*
 * The outer class is empty and only groups LPRecordValueModel, a Gson holder for a boolean status
 * and a record-status enum.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

public class LPCloudRecordModel {

    public static class LPRecordValueModel {
        @SerializedName("status")
        public boolean status;
        @SerializedName("record_status")
        public LPConstants.CloudRecordStatus recordStatus;

        /**
         * Kept because declaring the boolean constructor removes Java's implicit no-argument one,
         * which Gson calls when it is present.
         */
        public LPRecordValueModel() {
        }

        public LPRecordValueModel(boolean status) {
            this.status = status;
        }
    }
}
