package cn.bralavia.stepearn.model.mine;

import android.app.Activity;

/**
 * Entry of the Mine page's menu, built locally: its label, the screen it opens and whether that
 * screen needs a logged-in user.
 */
public class MineFunction {
    private final String name;
    private final Class<? extends Activity> target;
    private final boolean needLogin;

    public MineFunction(String name, Class<? extends Activity> target, boolean needLogin) {
        this.name = name;
        this.target = target;
        this.needLogin = needLogin;
    }

    public String getName() {
        return name;
    }

    public Class<? extends Activity> getTarget() {
        return target;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }
}
