/*
 * Gson holder for the room block of the enter-room answer. It carries ids and times, capacity
 * limits, LPConstants enums for the room, media and template types, URLs, and a set of feature
 * switches.
 */
package com.baijiayun.livecore.models.launch;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * The room, as the web API gives it when entering.
 */
public class LPRoomInfo {

    @SerializedName("room_id")
    public long roomId;
    @SerializedName("title")
    public String title;
    @SerializedName("room_type")
    public LPConstants.LPRoomType roomType;
    /**
     * start_time and start_timets are mapped as separate longs; neither is derived from the other
     * here.
     */
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("start_timets")
    public long startTimets;
    @SerializedName("max_active_users")
    public int maxActiveUsers;
    @SerializedName("max_backup_users")
    public int maxBackupUsers;
    @SerializedName("media_type")
    public LPConstants.LPMediaType mediaType;
    @SerializedName("template_type")
    public LPConstants.SmallClassTemplateType templateType;
    @SerializedName("web_template")
    public LPConstants.TemplateType webTemplate;
    @SerializedName("is_long_term")
    public boolean isLongTerm;
    @SerializedName("background_url")
    public String roomBackgroundUrl;
    @SerializedName("is_default_whiteboard")
    public boolean isDefaultWhiteboard;
    /**
     * CustomColor declares no fields, so Gson builds an empty instance here and drops whatever
     * keys the object holds.
     */
    @SerializedName("custom_color")
    public CustomColor customColor;
    @SerializedName("whiteboard_url")
    public String whiteboardUrl;
    /**
     * Some of these switches are ints and others booleans. An absent key leaves 0 or false, so
     * code that reads the int ones must compare numbers.
     */
    @SerializedName("auto_start_cloud_record")
    public int autoStartCloudRecord;
    @SerializedName("from_self_study_teach_outside")
    public boolean fromSelfStudyTeachOutside;
    @SerializedName("speak_camera_turn_on")
    public int speakCameraTurnOn;
    @SerializedName("has_class_end_evaluation")
    public int hasClassEndEvaluation;
    @SerializedName("enable_pull_audio_only")
    public int enablePullAudioOnly;
    @SerializedName("auto_on_stage")
    public int autoOnStage;
    @SerializedName("new_group_live")
    public int newGroupLive;
    @SerializedName("is_parent_room")
    public boolean isParentRoom;
    @SerializedName("is_generate_course_report")
    public boolean isGenerateCourseReport;
    @SerializedName("is_mock_live")
    public boolean isMockLive;
    @SerializedName("is_push_live")
    public boolean isPushLive;
}
