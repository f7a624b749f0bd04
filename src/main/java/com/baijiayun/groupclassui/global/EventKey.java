/*
 * Typed keys for the router's event bus. Each constant is its own instance, so keys differ by
 * identity, and its type argument fixes the subject that getSubjectByKey returns for it:
 * ReminderMessage gives a Subject<String>, and ResponderRecord gives a
 * Subject<List<ResponderRecordModel>>. Because the constructor is private, these constants are the
 * only keys there are.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.model.ResponderRecordModel;
import com.baijiayun.groupclassui.window.study.DisplayStudyQuestion;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;

import java.util.List;

/**
 * The keys of the router's event bus, each typed by what its subject carries.
 */
public final class EventKey<T> {
    public static final EventKey<String> ReminderMessage = new EventKey<>();
    public static final EventKey<Boolean> UpdatePPTView = new EventKey<>();
    public static final EventKey<Boolean> SettingWindow = new EventKey<>();
    public static final EventKey<Boolean> ToolBox = new EventKey<>();
    public static final EventKey<Boolean> ResetToolbarStatus = new EventKey<>();
    public static final EventKey<Boolean> ShowRollCallDot = new EventKey<>();
    public static final EventKey<Boolean> OpenBrowserWindow = new EventKey<>();
    public static final EventKey<Boolean> CloseBrowserDialog = new EventKey<>();
    public static final EventKey<Boolean> SbbOpenWindow = new EventKey<>();
    public static final EventKey<Boolean> TeacherAnswererWindow = new EventKey<>();
    public static final EventKey<Boolean> Responder = new EventKey<>();
    public static final EventKey<Boolean> TeacherTimerWindow = new EventKey<>();
    public static final EventKey<Boolean> RollCallWindow = new EventKey<>();
    public static final EventKey<LPRandomSelectValueModel> OpenRandomSelectWindow = new EventKey<>();
    /**
     * One event carries the whole list of records, not one record at a time.
     */
    public static final EventKey<List<ResponderRecordModel>> ResponderRecord = new EventKey<>();
    public static final EventKey<DisplayStudyQuestion> DisplayStudyQuestion = new EventKey<>();
    public static final EventKey<Boolean> NoteSelfActive = new EventKey<>();
    public static final EventKey<List<LPStudyUserStatus>> StudyRankList = new EventKey<>();
    /**
     * The payload is a bare Integer, so the publisher and subscribers of this key must agree on
     * what it means.
     */
    public static final EventKey<Integer> RepositionVideoMenu = new EventKey<>();
    public static final EventKey<String> OpenExpressionReportActivity = new EventKey<>();

    /**
     * Private, so no key can be made outside this class. The type parameter exists only at compile
     * time, where it ties each key to its payload type.
     */
    private EventKey() {
    }
}
