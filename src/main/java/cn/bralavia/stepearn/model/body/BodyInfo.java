/*
 * Mutable body profile with a getter and setter for each value: gender, age, stature, weight,
 * daily step target and bmi.
 */
package cn.bralavia.stepearn.model.body;

/**
 * -1 marks an unset number and null an unset gender or bmi, also when the reply leaves a key out.
 */
public class BodyInfo {
    /**
     * Integer rather than int, so null can stand for a gender that was never set.
     */
    private Integer gender;
    /**
     * Starts at -1 so a caller can tell a missing age from a real one; setAge accepts any int,
     * including -1.
     */
    private int age = -1;
    private int stature = -1;
    private int weight = -1;
    private int targetStep = -1;
    /**
     * Double rather than double, so bmi can stay null until it is set.
     */
    private Double bmi;

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getStature() {
        return stature;
    }

    public void setStature(int stature) {
        this.stature = stature;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public Double getBmi() {
        return bmi;
    }

    public void setBmi(Double bmi) {
        this.bmi = bmi;
    }
}
