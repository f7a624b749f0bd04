/*
 * Reuses the fields of LPQuestionPullResItem under its own type and adds nothing.
 */
package com.baijiayun.livecore.models;

public class LPQuestionSendModel extends LPQuestionPullResItem {
}
