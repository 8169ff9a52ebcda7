/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the incoming intent to IWXAPI,
 * which calls back onResp. On success the auth code is posted on the EventBus as a login event or
 * a bind event, depending on Contacts.wx_mode. Each branch of onResp ends with finish().
 */
package cn.bralavia.stepearn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.bralavia.stepearn.common.Contacts;
import cn.bralavia.stepearn.event.account.BindWxEvent;
import cn.bralavia.stepearn.event.account.WxEvent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the activity fullscreen while it handles the response.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the latest one before it is
        // handled.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // On success the response is cast to SendAuth.Resp to read the authorization code.
                String code = ((SendAuth.Resp) resp).code;
                // wx_mode 0 posts a login WxEvent; any other value posts a BindWxEvent.
                if (Contacts.wx_mode == 0) {
                    EventBus.getDefault().post(new WxEvent(code));
                } else {
                    EventBus.getDefault().post(new BindWxEvent(code));
                }
                finish();
                break;
            // Any other error code just closes the activity without posting an event.
            default:
                finish();
        }
    }
}
