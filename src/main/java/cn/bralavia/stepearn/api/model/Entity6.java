/*
 * Generic holder for six values: Entity5 keeps the first five through its constructor, and this
 * class adds a mutable sixth with getter and setter.
 */
package cn.bralavia.stepearn.api.model;

public class Entity6<T1, T2, T3, T4, T5, T6> extends Entity5<T1, T2, T3, T4, T5> {
    private T6 value6;

    public Entity6(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6) {
        super(value1, value2, value3, value4,value5);
        this.value6 = value6;
    }

    public T6 getValue6() {
        return value6;
    }

    public void setValue6(T6 value6) {
        this.value6 = value6;
    }
}
