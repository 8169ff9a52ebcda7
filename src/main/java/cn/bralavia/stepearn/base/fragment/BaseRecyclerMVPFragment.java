package cn.bralavia.stepearn.base.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.base.interfaces.AdapterCallBack;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Page with one list. Pages count from 0; the adapter is created by the first setList and this
 * page receives its child clicks.
 */
public abstract class BaseRecyclerMVPFragment<P extends BaseContract.BasePresenter, T, VH extends BaseViewHolder, A extends BaseQuickAdapter<T, VH>>
        extends BaseMVPFragment<P> implements BaseQuickAdapter.OnItemChildClickListener {

    protected A adapter;
    private RecyclerView recyclerView;

    /**
     * Requests the given page; the reply goes to onLoadSucceed.
     */
    protected abstract void getListAsync(int page);

    protected abstract void setList(List<T> list);

    protected void initRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // A recreated view gets the adapter that already holds the list.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    protected void setList(AdapterCallBack<A> callBack) {
        if (adapter == null) {
            adapter = callBack.createAdapter();
            adapter.setOnItemChildClickListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            callBack.refreshAdapter();
        }
    }

    protected void onLoadSucceed(int page, List<T> list) {
        setList(list);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }
}
