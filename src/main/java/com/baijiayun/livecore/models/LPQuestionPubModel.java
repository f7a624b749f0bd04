/*
 * Reuses the id, content, from and status fields of LPQuestionPullResItem under its own type.
 */
package com.baijiayun.livecore.models;

public class LPQuestionPubModel extends LPQuestionPullResItem {
}
