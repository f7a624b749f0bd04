package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPCloudRecordModel {

    public static class LPRecordValueModel {
        @SerializedName("status")
        public boolean status;

        public LPRecordValueModel() {
        }

        public LPRecordValueModel(boolean status) {
            this.status = status;
        }
    }
}
