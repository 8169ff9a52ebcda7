/*
 * Defines the wallet screen contract: the presenter fetches wallet info and weekly gold records,
 * and the view shows each one, closes its loading indicator and inherits base view and presenter
 * behavior.
 */
package cn.bralavia.stepearn.ui.account.wallet;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.withdraw.WalletInfo;
import cn.bralavia.stepearn.model.withdraw.WithDrawRecordWeek;

import java.util.List;

public interface WalletContract {
    interface WalletView extends BaseContract.BaseView {
        void showWalletInfo(WalletInfo info);

        void loadGoldWeekRecord(List<WithDrawRecordWeek> records);

        void closeLoading();
    }

    public interface Presenter extends BaseContract.BasePresenter<WalletContract.WalletView> {
        void requestWallet();

        void requestGoldRecordWeek();

    }
}
