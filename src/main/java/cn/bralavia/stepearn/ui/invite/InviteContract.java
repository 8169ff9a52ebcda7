/*
 * Declares two view and presenter pairs for the invite screens: one submits an entered invite code
 * and is told when it succeeds, and the other loads share details and reports a completed share.
 */
package cn.bralavia.stepearn.ui.invite;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.mine.ShareInviteBean;

/**
 * 邀请好友界面
 */
public interface InviteContract {

    interface View extends BaseContract.BaseView {

        void inputSuccess();
    }

    interface Presenter extends BaseContract.BasePresenter<View> {

        void inputInviteCode(String inviteCode);
    }

    interface ShareView extends BaseContract.BaseView {

        void setInviteInfo(ShareInviteBean inviteInfo);

    }

    interface SharePresenter extends BaseContract.BasePresenter<ShareView> {

        void getInviteInfo();

        void shareSuccess();
    }
}
