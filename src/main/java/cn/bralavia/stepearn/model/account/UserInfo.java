package cn.bralavia.stepearn.model.account;

import com.google.gson.Gson;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 用户信息
 */
@Entity
public class UserInfo {
    @Property
    @Index
    @Convert(converter = CurrentMoneyBeanConverter.class, columnType = String.class)
    private CurrentMoneyBean userGoldVO;
    @Property
    private String phoneNumber;
    @Property
    private String nickname;
    @Property
    private String iconUrl;

    @Property
    private String inviteCode;
    @Property
    private String vipLevel;
    @Property
    private boolean hasBindWX;
    @Property
    private boolean hasBindPhone;
    @Property
    private boolean acceptInvited;
    @Property
    private boolean attendanceReminder;



    public UserInfo(String phoneNumber, String nickname, String iconUrl, String inviteCode, String vipLevel, boolean hasBindWX, boolean hasBindPhone, boolean acceptInvited, boolean attendanceReminder, CurrentMoneyBean userGoldVO) {
        this.phoneNumber = phoneNumber;
        this.nickname = nickname;
        this.iconUrl = iconUrl;
        this.inviteCode = inviteCode;
        this.vipLevel = vipLevel;
        this.hasBindWX = hasBindWX;
        this.hasBindPhone = hasBindPhone;
        this.acceptInvited = acceptInvited;
        this.attendanceReminder = attendanceReminder;
        this.userGoldVO = userGoldVO;
    }

    @Generated(hash = 516419528)
    public UserInfo() {
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public boolean isHasBindWX() {
        return hasBindWX;
    }

    public void setHasBindWX(boolean hasBindWX) {
        this.hasBindWX = hasBindWX;
    }

    public boolean isHasBindPhone() {
        return hasBindPhone;
    }

    public void setHasBindPhone(boolean hasBindPhone) {
        this.hasBindPhone = hasBindPhone;
    }

    public boolean isAcceptInvited() {
        return acceptInvited;
    }

    public void setAcceptInvited(boolean acceptInvited) {
        this.acceptInvited = acceptInvited;
    }

    public boolean isAttendanceReminder() {
        return attendanceReminder;
    }

    public void setAttendanceReminder(boolean attendanceReminder) {
        this.attendanceReminder = attendanceReminder;
    }

    public CurrentMoneyBean getUserGoldVO() {
        return userGoldVO;
    }

    public void setUserGoldVO(CurrentMoneyBean userGoldVO) {
        this.userGoldVO = userGoldVO;
    }

    public boolean getHasBindWX() {
        return this.hasBindWX;
    }

    public boolean getHasBindPhone() {
        return this.hasBindPhone;
    }

    public boolean getAcceptInvited() {
        return this.acceptInvited;
    }

    public boolean getAttendanceReminder() {
        return this.attendanceReminder;
    }

    public static class CurrentMoneyBeanConverter implements PropertyConverter<CurrentMoneyBean, String> {
        @Override
        public CurrentMoneyBean convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            return new Gson().fromJson(databaseValue, CurrentMoneyBean.class);
        }

        @Override
        public String convertToDatabaseValue(CurrentMoneyBean entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            return new Gson().toJson(entityProperty);
        }
    }
}
