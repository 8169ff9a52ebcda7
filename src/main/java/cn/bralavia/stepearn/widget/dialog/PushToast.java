/*
 * Shows a custom toast at the top of the screen with a title, content and a close icon, shared
 * through one static instance. Each createToast call inflates a fresh view and widens the toast's
 * window params. It then looks up the toast's internal TN object and TN's show and hide methods by
 * reflection. When both methods are found, a Handler drives display: SHOW invokes TN's show
 * directly and schedules HIDE after durationTime, and HIDE, also sent by the close icon, cancels
 * the toast. Otherwise the ordinary Toast.show path is used.
 */
package cn.bralavia.stepearn.widget.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bralavia.stepearn.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PushToast {

    private Toast mToast;

    private static PushToast mInstance = null;

    private  Context mContext;

    /**
     * Creates the instance lazily, so the context from the first call is kept and contexts passed
     * later are ignored.
     */
    public static PushToast getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PushToast(context);
        }

        return mInstance;
    }
    /**
     * These are reflective handles to this toast's TN object and its members, filled in by
     * reflectToast and read by createToast and show().
     */
    private Method mHide;
    private Method mShow;
    private Field mViewFeild;
    private Object mTnInstance;
    /**
     * Message codes for the handler below, with durationTime as the delay in milliseconds before a
     * reflectively shown toast is hidden.
     */
    private final int SHOW =1;

    private final int HIDE =0;
    private long durationTime = 3000;

    private PushToast(Context context) {
        mContext = context;
    }

    public void createToast(String title, String content) {
        // Without a context the layout cannot be inflated, so nothing is shown.
        if (mContext == null) return;

        View view = View.inflate(mContext, R.layout.view_push_toast, null);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        tvContent.setText(content);

        mToast = new Toast(mContext);
        mToast.setView(view);

        //显示时长 LENGTH_LONG / LENGTH_SHORT
        mToast.setDuration(Toast.LENGTH_LONG);

        //显示位置
        mToast.setGravity(Gravity.TOP, 0, 0);

        //让Toast响应点击事件.
        reflectEnableClick();
        // The handles are read again for every new Toast because mTN belongs to the instance just
        // created.
        reflectToast();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HIDE);
            }
        });

        // Cancelling first stops the system's own timed display, so visibility is controlled by
        // the handler and durationTime instead of LENGTH_LONG.
        if (mShow != null && mHide != null) {
            //must hide toast before show
            mToast.cancel();
            handler.sendEmptyMessage(SHOW);
        } else {
            mToast.show();

        }
    }
    /**
     * Follows the same flow as the String overload, but keeps the spans of styled title and
     * content text.
     */
    public void createToast(SpannableStringBuilder title,SpannableStringBuilder content) {
        if (mContext == null) return;

        View view = View.inflate(mContext, R.layout.view_push_toast, null);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        tvContent.setText(content);

        mToast = new Toast(mContext);
        mToast.setView(view);

        //显示时长 LENGTH_LONG / LENGTH_SHORT
        mToast.setDuration(Toast.LENGTH_LONG);

        //显示位置
        mToast.setGravity(Gravity.TOP, 0, 0);

        //让Toast响应点击事件.
        reflectEnableClick();
        reflectToast();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HIDE);
            }
        });

        if (mShow != null && mHide != null) {
            //must hide toast before show
            mToast.cancel();
            handler.sendEmptyMessage(SHOW);
        } else {
            mToast.show();

        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * instance, so getInstance must first be called on a thread that has a looper, normally the
     * main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SHOW:
                    // HIDE is queued before show() runs, so the toast is cancelled about 3000 ms
                    // later even if show() fails, and a close tap can queue an earlier HIDE.
                    handler.sendEmptyMessageDelayed(HIDE, durationTime);
                    show();
                    break;

                case HIDE :
                    hide();
                    break;
            }
        }
    };

    /**
     * 让Toast响应点击事件.
     */
    private void reflectEnableClick() {
        try {
            // Reaches TN's window LayoutParams, and any missing field is caught below, leaving the
            // toast with its default params.
            Object mTN = getField(mToast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;

                    // Assigning instead of OR-ing replaces every flag TN had set and keeps only
                    // these two, so the window stays non-focusable and keeps the screen on while
                    // it spans the full width.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object getField(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only the runtime class's own fields and not inherited ones.
        Field field = object.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }

    boolean hasReflectException = false;
    private void reflectToast() {
        try {
            // Each lookup depends on the one before it: TN comes from this toast, and hide, show
            // and mNextView are looked up on TN's runtime class.
            Field mTN = mToast.getClass().getDeclaredField("mTN");
            mTN.setAccessible(true);
            //mTN实例
            mTnInstance = mTN.get(mToast);

            //hide方法
            mHide = mTnInstance.getClass().getDeclaredMethod("hide");

            //mNextView字段
            mViewFeild = mTnInstance.getClass().getDeclaredField("mNextView");
            mViewFeild.setAccessible(true);

            //show方法
            mShow = mTnInstance.getClass().getDeclaredMethod("show");

            hasReflectException = false;
        } catch (NoSuchFieldException e) {
            hasReflectException = true;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            hasReflectException = true;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            hasReflectException = true;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            hasReflectException = true;
            e.printStackTrace();
        }
    }

    //设置mNextView后通过反射显示Toast
    private void show() {
        try {
            // Above API level 10, TN displays whatever is in mNextView, so the toast's current
            // view is copied there before show is invoked.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                Field mNextViewField = mTnInstance.getClass().getDeclaredField("mNextView");
                mNextViewField.setAccessible(true);
                View view = mToast.getView();

                mNextViewField.set(mTnInstance, view);
            }

            // Falls back to an ordinary short toast when TN's show method was not found.
            if (mShow != null) {
                mShow.invoke(mTnInstance);
            } else {
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
            hasReflectException = false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            hasReflectException = true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            hasReflectException = true;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            hasReflectException = true;
        } catch (Exception e) {
            e.printStackTrace();
            hasReflectException = true;
        }
    }

    //取消Toast
    private void hide() {
        try {
            // mToast is null only until the first createToast call.
            if (mToast != null) {
                mToast.cancel();
            }
            hasReflectException = false;
        } catch (Exception e) {
            hasReflectException = true;
            System.out.println(e.getMessage());
        }
    }

}
