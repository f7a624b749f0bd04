package com.baijiayun.groupclassui.model;

/**
 * One answer-racer result: the winner, the students online then, and the winner's group.
 */
public class ResponderRecordModel {
    public String userName;
    public int publishCount;
    public String groupName;
    public String groupColor;
}
