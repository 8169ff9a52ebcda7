// Stand-in for BRVAH 2.x (com.chad.library.adapter.base.entity.SectionMultiEntity): a section header or a typed item row.
package com.chad.library.adapter.base.entity;

public abstract class SectionMultiEntity<T> implements MultiItemEntity {
    public boolean isHeader;
    public String header;
    public T t;

    public SectionMultiEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionMultiEntity(T t) {
        this.t = t;
    }
}
