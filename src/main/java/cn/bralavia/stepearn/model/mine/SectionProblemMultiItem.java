/*
 * Puts problem entries into a sectioned list, where each row is either a header carrying text or
 * an item carrying a ProblemBean.
 */
package cn.bralavia.stepearn.model.mine;

import com.chad.library.adapter.base.entity.SectionMultiEntity;

public class SectionProblemMultiItem extends SectionMultiEntity {

    private ProblemBean problemBean;

    /**
     * problemBean stays null for rows built this way.
     */
    public SectionProblemMultiItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SectionProblemMultiItem(ProblemBean item) {
        super(item);
        this.problemBean = item;
    }

    /**
     * Returns 0 for every row, so all item rows share a single view type.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    public ProblemBean getProblemBean() {
        return problemBean;
    }

    public void setProblemBean(ProblemBean problemBean) {
        this.problemBean = problemBean;
    }
}
