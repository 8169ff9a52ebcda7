package cn.bralavia.stepearn.event.account;

import cn.bralavia.stepearn.model.account.UserInfo;

/**
 * Posted on login, logout and profile changes; a null user means logged out.
 */
public class UserInfoEvent {
    private UserInfo userInfo;

    public UserInfoEvent() {
    }

    public UserInfoEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
