/*
 * Contract for the withdrawal screen: the presenter loads withdrawal rules and wallet data and
 * submits a withdrawal chosen by bank card id and rule id, while the view shows the loaded data,
 * success, failure and loading state.
 */
package cn.bralavia.stepearn.ui.withdraw;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.withdraw.WalletInfo;
import cn.bralavia.stepearn.model.withdraw.WithdrawRule;

public interface WithdrawContract {
    interface Presenter extends BaseContract.BasePresenter<WithdrawView> {
        /**
         * 获取提现规则
         */
        void requestWithdrawInfo();

        /**
         * 获取钱包信息
         */
        void requestCurrentWallet();

        /**
         * 提现请求
         */
        void requestWithdraw(int bankCardId,int withRuleId);
    }

    /**
     * WithdrawPresenter calls closeLoading first in every result and error handler, after opening
     * loading with showLoading.
     */
    interface WithdrawView extends BaseContract.BaseView {
        // 加载失败
        void loadFaild();

        // 加载提现信息
        void loadWithdrawInfo(WithdrawRule rule);

        // 钱包信息
        void showWalletInfo(WalletInfo info);

        // 提现
        void withdraw(int bankCardId,int withRuleId);

        // 提现成功
        void showWithdrawSuccess();

        // 关闭加载框
        void closeLoading();
    }
}
