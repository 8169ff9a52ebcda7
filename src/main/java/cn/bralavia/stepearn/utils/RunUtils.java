package cn.bralavia.stepearn.utils;

/**
 * Estimates from a step count alone.
 */
public class RunUtils {

    private static final double STEP_LENGTH_KM = 0.0007;
    private static final double KCAL_PER_STEP = 0.04;

    public static double getDistanceByStep(long steps) {
        return steps * STEP_LENGTH_KM;
    }

    /**
     * Two steps a second, the same rate as the walkTime the home screen uploads.
     */
    public static long getTimeByStep(long steps) {
        return steps / 2;
    }

    public static double getCalorieByStep(long steps) {
        return steps * KCAL_PER_STEP;
    }
}
