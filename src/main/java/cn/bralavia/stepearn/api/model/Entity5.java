package cn.bralavia.stepearn.api.model;

/**
 * Mutable tuple that adds a fourth and a fifth value to Entity3.
 */
public class Entity5<T1, T2, T3, T4, T5> extends Entity3<T1, T2, T3> {
    private T4 value4;
    private T5 value5;

    public Entity5(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5) {
        super(value1, value2, value3);
        this.value4 = value4;
        this.value5 = value5;
    }

    public T4 getValue4() {
        return value4;
    }

    public void setValue4(T4 value4) {
        this.value4 = value4;
    }

    public T5 getValue5() {
        return value5;
    }

    public void setValue5(T5 value5) {
        this.value5 = value5;
    }
}
