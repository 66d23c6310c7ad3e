package com.bririzo.model;

/**
 * A WhatsApp group: its name and invitation link.
 */
public class GroupInfo {
    public String groupName;
    public String groupURL;

    public GroupInfo(String groupName, String groupURL) {
        this.groupName = groupName;
        this.groupURL = groupURL;
    }
}
