/*
 * A read-only view of a content string and a link for implementors.
 */
package com.baijiayun.livecore.models.imodels;

public interface IAnnouncementModel {

    String getContent();

    String getLink();
}
