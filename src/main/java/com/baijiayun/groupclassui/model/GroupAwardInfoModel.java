/*
 * A plain holder of public fields for one group's award figures, with no logic.
 */
package com.baijiayun.groupclassui.model;

public class GroupAwardInfoModel {
    public int groupId;
    public String groupName;
    public int groupCount;
    public int groupAwardCount;
    public int groupColor;
    public int groupRank;
}
