package cn.bralavia.stepearn.base;

/**
 * For MVP screens that have no presenter work of their own.
 */
public class NullPresenter extends BasePresenter<BaseContract.BaseView> {
}
