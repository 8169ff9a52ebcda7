package cn.bralavia.stepearn.base;

import io.reactivex.ObservableTransformer;

public interface BaseContract {

    interface BaseView {

        void showLoading();

        /**
         * Ends the loading state; a non-empty message is shown as a toast.
         */
        void showSuccess(String msg);

        /**
         * Shows the failure view, whose retry button calls onRetry.
         */
        void showFailed(String msg);

        /**
         * Disposes the request when the screen is destroyed.
         */
        <T> ObservableTransformer<T, T> bindUntilEvent();
    }

    interface BasePresenter<V extends BaseView> {

        void attachView(V view);

        void detachView();
    }
}
