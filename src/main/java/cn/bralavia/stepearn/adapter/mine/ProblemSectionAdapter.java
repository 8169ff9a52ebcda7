package cn.bralavia.stepearn.adapter.mine;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.model.mine.ProblemBean;
import cn.bralavia.stepearn.model.mine.SectionProblemMultiItem;

import com.chad.library.adapter.base.BaseSectionMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One header per question group, then its problems; an answer shows once its row is tapped.
 */
public class ProblemSectionAdapter extends BaseSectionMultiItemQuickAdapter<SectionProblemMultiItem, BaseViewHolder> {

    private final Set<ProblemBean> expanded = new HashSet<>();

    public ProblemSectionAdapter(List<SectionProblemMultiItem> data) {
        super(R.layout.item_problem_header, data);
        // SectionProblemMultiItem gives type 0 for every item row.
        addItemType(0, R.layout.item_problem_content);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionProblemMultiItem item) {
        helper.setText(R.id.tvProblemHeader, item.header);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SectionProblemMultiItem item) {
        ProblemBean problem = item.getProblemBean();
        helper.setText(R.id.tvProblemQuestion, problem.getQuestion());
        helper.setText(R.id.tvProblemAnswer, problem.getAnswer());
        helper.setGone(R.id.tvProblemAnswer, expanded.contains(problem));
    }

    /**
     * Shows or hides the answer of the problem row at position; header rows are left alone.
     */
    public void toggleAnswer(int position) {
        ProblemBean problem = getData().get(position).getProblemBean();
        if (problem == null) {
            return;
        }
        if (!expanded.remove(problem)) {
            expanded.add(problem);
        }
        notifyItemChanged(position);
    }
}
