package cn.bralavia.stepearn.event.account;

/**
 * WeChat auth code for logging in (Contacts.wx_mode 0).
 */
public class WxEvent {
    private final String code;

    public WxEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
