/*
 * Carries what the report page needs about the viewer through plain setters and getters: the page
 * address, the user's number, name and type, a teacher-or-assistant flag, and a BehaviorSubject
 * whose true value tells the open page to close. The activity reads it once at creation to build
 * the first report item, choose which controls appear and form each loaded address as url + "#" +
 * userNumber.
 */
package com.baijiayun.groupclassui.expression;

import com.baijiayun.livecore.context.LPConstants;

import io.reactivex.subjects.BehaviorSubject;

public class ExpressionReportModel {
    private String url;               // 表情日报页面地址
    private String userNumber;        // 当前用户id
    private String userName;          // 当前用户名字
    private boolean isTeacherOrAssistant; // 当前用户是否是老师或助教
    /**
     * Compared against Assistant so that an assistant viewing their own report gets the general
     * title rather than the personal one.
     */
    private LPConstants.LPUserType userType;
    private BehaviorSubject<Boolean> behaviorSubject; // 监听要关闭页面的behaviorSubject


    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTeacherOrAssistant(boolean teacherOrAssistant) {
        isTeacherOrAssistant = teacherOrAssistant;
    }

    public void setUserType(LPConstants.LPUserType userType) {
        this.userType = userType;
    }

    public void setBehaviorSubject(BehaviorSubject<Boolean> behaviorSubject) {
        this.behaviorSubject = behaviorSubject;
    }

    public String getUrl() {
        return url;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isTeacherOrAssistant() {
        return isTeacherOrAssistant;
    }

    public LPConstants.LPUserType getUserType() {
        return userType;
    }

    public BehaviorSubject<Boolean> getBehaviorSubject() {
        return behaviorSubject;
    }
}
