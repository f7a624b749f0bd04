/*
 * Gson maps the enter-room answer into this tree: room details in LPRoomInfo, the current user and
 * teacher as LPUserModel, partner and feature settings, the login map, a token, the award and
 * expression lists, picture hosts, and audition data. The nested static classes hold the
 * sub-objects. LPPartnerConfig and its children carry no @SerializedName, so their keys follow the
 * Gson instance's naming policy, which by default uses the field names.
 */
package com.baijiayun.livecore.models.launch;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What the web API gives when entering a room.
 */
public class LPEnterRoomNative {

    @SerializedName("room_info")
    public LPRoomInfo roomInfo;
    @SerializedName("user")
    public LPUserModel user;
    @SerializedName("teacher")
    public LPUserModel teacher;
    @SerializedName("partner_config")
    public LPPartnerConfig partnerConfig;
    @SerializedName("feature_config")
    public LPFeatureConfig featureConfig;
    @SerializedName("master_info")
    public LPLoginModel masterInfo;
    @SerializedName("token")
    public String token;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("award_configs")
    public LPAwardConfig[] awardConfigs;
    @SerializedName("expressions")
    public List<LPExpressionModel> expressions;
    @SerializedName("pic_host")
    public LPPicHost picHost;
    @SerializedName("room_server")
    public String roomServer;
    @SerializedName("special_environment")
    public String specialEnvironment;
    @SerializedName("user_data")
    public LPUserData userData;
    @SerializedName("is_audition")
    public boolean isAudition;
    /**
     * An absent key leaves this array null rather than empty.
     */
    @SerializedName("audition_end_info")
    public String[] auditionEndInfo;

    public static class LPPicHost {
        /**
         * The JSON key "default" is a Java keyword, so the annotation maps it onto a field with a
         * different name.
         */
        @SerializedName("default")
        public String defaultHost;
        @SerializedName("backup")
        public List<String> backup;
    }

    public static class LPUserData {
        @SerializedName("is_org_user")
        public boolean isOrgUser;
    }

    /**
     * Settings of the partner (the school) that owns the room, under the names of its fields.
     */
    public static class LPPartnerConfig {
        public int largeClassDefinition;
        public String customerDefaultExceptionMessage;
        public int disableLiveSpeakRequest;
        public String notStarStudentInterfaceType;
        public int enableRedPacket;
        public String teacherLabel;
        public String assistantLabel;
        public String smallClassUserPosition;
        public int classEndEvalutionSwitch;
        public int liveSyncPPTVideoSwitch;
        public boolean enableFixChatPanel1v1;
        public int enableLiveQuestionAnswer;
        /**
         * Gson reads this into an LPConstants.LPResolutionType constant through its enum handling.
         */
        public LPConstants.LPResolutionType maxVideoDefinition;
        /**
         * Gson creates LPPartnerConfig through its implicit no-argument constructor, so this
         * initializer runs and the field stays non-null when the JSON lacks the key, unlike
         * smallCourseResolution, which then stays null.
         */
        public LPSmallCourseLogo smallCourseLogo = new LPSmallCourseLogo();
        public String progressTextColor;
        public String progressBarColor;
        public boolean enableSwitchMirrorMode;
        public boolean enableUseWebpage;
        public boolean enableUseSnippet;
        public boolean enableUseAnswer;
        public boolean enableUseRaceAnswer;
        public boolean enableUseTimer;
        public boolean enableSignIn;
        public LPSmallCourseResolution smallCourseResolution;
    }

    /** The capture size of the small class's videos. */
    public static class LPSmallCourseResolution {
        public int height;
    }

    /**
     * Branding of the loading screen; empty URLs keep the default look.
     */
    public static class LPSmallCourseLogo {
        public String loadingCustomIconUrl;
        public String loadingBgUrl;
    }
}
