package com.baijiayun.groupclassui.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * All users' expression reports, as the report page sends them through its bridge.
 */
public class ShareExpReportListModel {
    public ExpReportListValue value;

    public static class ExpReportListValue {
        /** User number to that user's reports; the first is shown. */
        public ConcurrentHashMap<String, ExpReportListItem[]> list;
    }

    public static class ExpReportListItem {
        public String userNumber;
        public String userName;
        /** The report's image; empty when there is none to share. */
        public String expUrl;
    }
}
