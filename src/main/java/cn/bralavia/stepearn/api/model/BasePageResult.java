package cn.bralavia.stepearn.api.model;

import java.util.List;

/**
 * One page of a paged list.
 */
public class BasePageResult<T> {
    private List<T> elements;

    public List<T> getElements() {
        return elements;
    }
}
