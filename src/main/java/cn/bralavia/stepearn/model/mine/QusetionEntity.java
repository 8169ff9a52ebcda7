package cn.bralavia.stepearn.model.mine;

import java.util.List;

/**
 * One FAQ section: a title and its entries.
 */
public class QusetionEntity {
    private String title;
    private List<ProblemBean> list;

    public String getTitle() {
        return title;
    }

    public List<ProblemBean> getList() {
        return list;
    }
}
