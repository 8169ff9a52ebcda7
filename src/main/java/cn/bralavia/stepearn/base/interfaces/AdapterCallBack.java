package cn.bralavia.stepearn.base.interfaces;

public interface AdapterCallBack<A> {

    A createAdapter();

    void refreshAdapter();
}
