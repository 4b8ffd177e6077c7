/*
 * Mutable holder for a user's ID, display name and anchor-role flag. allowShare starts false and
 * is changed only from outside this class.
 */
package com.renvoza.onewayvideo.zego.entity;

/**
 * @noinspection unused
 */
public class UserInfo {
    public String userID;
    public String userName;
    public boolean isAnchorRole;
    public boolean allowShare = false;
    public UserInfo(String userID, String userName, boolean isAnchorRole) {
        this.userID = userID;
        this.userName = userName;
        this.isAnchorRole = isAnchorRole;
    }
}
