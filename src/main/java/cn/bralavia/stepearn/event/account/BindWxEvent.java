package cn.bralavia.stepearn.event.account;

/**
 * WeChat auth code for binding WeChat to the account (Contacts.wx_mode other than 0).
 */
public class BindWxEvent {
    private final String code;

    public BindWxEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
