/*
 * An enum with one constant, Question_Record_Open, and no behavior.
 */
package com.baijiayun.groupclassui.window.study;

public enum DisplayStudyQuestion {
    Question_Record_Open
}
