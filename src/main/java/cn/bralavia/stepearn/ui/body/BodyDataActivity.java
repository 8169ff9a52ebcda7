/*
 * Shows and edits the user's body data: gender, age, height, weight, daily step target and the BMI
 * derived from height and weight. On start every field is blanked, then the stored values are
 * fetched and written into the text views. Tapping a row or its icon opens an options picker, and
 * each confirmed pick writes its text into the view. The whole form is then rebuilt from the text
 * views by createBodyInfo and submitted. The bmiValue and bimDesc fields are refreshed as a side
 * effect of BMI work and handed to BmiInfoActivity, while finish() reports RESULT_OK to the caller
 * depending on which edit flags were set.
 */
package cn.bralavia.stepearn.ui.body;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.activity.BaseActivity;
import cn.bralavia.stepearn.common.AppConfig;
import cn.bralavia.stepearn.log.TourCooLogUtil;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.body.BodyInfo;
import cn.bralavia.stepearn.utils.FormatUtil;
import cn.bralavia.stepearn.utils.StringUtil;
import cn.bralavia.stepearn.utils.ToastUtil;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ColorUtils;
import com.just.agentweb.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心-身体数据 我的身体数据-基本信息
 */
@SuppressLint("CheckResult")
public class BodyDataActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "BodyDataActivity";
    private static final int GENDER_UNKNOW = 2; //未知
    private static final int GENDER_MAN = 1; //男
    private static final int GENDER_WOMAN = 2; //女

    private TextView tvGender; //性别
    private TextView tvAge; //年龄
    private TextView tvHeight; //身高
    private TextView tvWeight; //体重

    private TextView tvStepTarget; //目标步数
    private TextView tvBmi;
    private TextView tvBmiDesc;
    /**
     * Option lists backing the pickers; each picker's listener reads the chosen entry back by
     * index from the same list, so a list must not change after its picker is built.
     */
    private List<String> genderList = new ArrayList<>();
    private List<String> ageList = new ArrayList<>();
    private List<String> heightList = new ArrayList<>();
    private List<String> weightList = new ArrayList<>();
    private List<String> stepList = new ArrayList<>();

    /**
     * Read once from the "is_back" intent extra; when false, finish() never sets a result.
     */
    private boolean is_back; //是否返回上一页
    /**
     * Set in getParams whenever the submitted data carries a target step, which happens before the
     * request's outcome is known.
     */
    private boolean isEditTargetStep;
    /**
     * Set only after a body-data submit returns status 200.
     */
    private boolean isEditBodyData;
    private OptionsPickerView opvGender;
    private OptionsPickerView opvAge;
    private OptionsPickerView opvHeight;
    private OptionsPickerView opvWeight;
    private OptionsPickerView opvStepTarget;

    private static final int PICK_SIZE = 24;
    /**
     * Last value produced by computeBmi, passed to BmiInfoActivity by skipBmi; it stays 0.0 until
     * some BMI is computed.
     */
    private double bmiValue;
    /**
     * Description chosen by assignmentBmiDesc in showBmi; it stays null until showBmi gets a
     * BodyInfo with a non-null BMI.
     */
    private String bimDesc;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        is_back = getIntent().getBooleanExtra("is_back", false);
        setTitle("身体数据");

        findViewById(R.id.ivGender).setOnClickListener(this);
        findViewById(R.id.ivAge).setOnClickListener(this);
        findViewById(R.id.ivHeight).setOnClickListener(this);
        findViewById(R.id.ivWeight).setOnClickListener(this);
        findViewById(R.id.ivStepTarget).setOnClickListener(this);
        findViewById(R.id.llBMI).setOnClickListener(this);
        tvGender = findViewById(R.id.tvGender);
        tvGender.setOnClickListener(this);

        tvAge = findViewById(R.id.tvAge);
        tvAge.setOnClickListener(this);

        tvHeight = findViewById(R.id.tvHeight);
        tvHeight.setOnClickListener(this);

        tvWeight = findViewById(R.id.tvWeight);
        tvWeight.setOnClickListener(this);

        tvStepTarget = findViewById(R.id.tvStepTarget);
        tvStepTarget.setOnClickListener(this);

        tvBmi = findViewById(R.id.tvBmi);
        tvBmiDesc = findViewById(R.id.tvBmiDesc);
        tvBmiDesc.setOnClickListener(this);
        tvBmi.setOnClickListener(this);

        // Pickers are built before the data request so that onClick and showBodyInfo find them
        // ready; showBodyInfo also reads genderList to turn gender codes into labels.
        initGenderPicker();
        initAgePicker();
        initHeightPicker();
        initWeightPicker();
        initStepPicker();
        // Blanks every field first, so the screen shows nothing rather than layout defaults while
        // requestBmiData is in flight or if it fails.
        showUnsetting();
        requestBmiData();
    }

    @Override
    public void onClick(View v) {
        // Row icons and their text views share a case, so either one opens the same picker; the
        // three BMI views all open the BMI detail page.
        switch (v.getId()) {
            case R.id.ivAge:
            case R.id.tvAge:
                opvAge.show();
                break;
            case R.id.ivGender:
            case R.id.tvGender:
                opvGender.show();
                break;
            case R.id.ivHeight:
            case R.id.tvHeight:
                opvHeight.show();
                break;
            case R.id.ivStepTarget:
            case R.id.tvStepTarget:
                opvStepTarget.show();
                break;
            case R.id.ivWeight:
            case R.id.tvWeight:
                opvWeight.show();
                break;
            case R.id.llBMI:
            case R.id.tvBmi:
            case R.id.tvBmiDesc:
                skipBmi();
                break;
            default:
                break;
        }
    }

    //性别
    private void initGenderPicker() {
        //选项选择器
        genderList.clear();
        genderList.add("男");
        genderList.add("女");
        opvGender = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes genderList, so index 0 gives "男" and index 1 gives "女";
                // createBodyInfo maps these labels back to gender codes.
                setValue(tvGender, genderList.get(options1));
                // Any single pick resubmits the whole form as currently displayed, not just the
                // changed field.
                requestSettingBmiData(createBodyInfo());
            }
        }).setSubmitColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setCancelColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setContentTextSize(PICK_SIZE).build();
        opvGender.setNPicker(genderList, null, null);
        // Preselects index 0 ("男"); only the first column exists, so the other two indexes go to
        // absent columns.
        opvGender.setSelectOptions(0, 1, 1);
    }

    //年龄
    private void initAgePicker() {
        ageList.clear();
        // Ages 10 to 80 inclusive give 71 entries.
        for (int i = 10; i <= 80; i++) {
            ageList.add(i + "");
        }
        opvAge = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                setValue(tvAge, ageList.get(options1));
                requestSettingBmiData(createBodyInfo());
            }
        }).setSubmitColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setCancelColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setContentTextSize(PICK_SIZE).build();
        opvAge.setNPicker(ageList, null, null);
        // Default wheel position: 71 / 4 = 17, which lands on age "27".
        opvAge.setSelectOptions(ageList.size() / 4, 1, 1);
    }

    //身高
    private void initHeightPicker() {
        heightList.clear();
        for (int i = 100; i <= 230; i++) {
            heightList.add(i + " 厘米");
        }

        opvHeight = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Height and weight picks also redraw the BMI locally before the submit, because
                // they are the only inputs to BMI.
                setValue(tvHeight, heightList.get(options1));
                BodyInfo bodyInfo = createBodyInfo();
                showBmi(bodyInfo);
                requestSettingBmiData(bodyInfo);
            }
        }).setSubmitColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setCancelColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setContentTextSize(PICK_SIZE).build();
        opvHeight.setNPicker(heightList, null, null);
        // 131 heights (100 to 230), so 131 / 2 = 65 preselects "165 厘米".
        opvHeight.setSelectOptions(heightList.size() / 2, 1, 1);
    }

    //体重
    private void initWeightPicker() {
        weightList.clear();
        // Weights 30 to 250 give 221 entries; 221 / 6 = 36 below preselects "66 kg".
        for (int i = 30; i <= 250; i++) {
            weightList.add(i + " kg");
        }
        opvWeight = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                setValue(tvWeight, weightList.get(options1));
                BodyInfo bodyInfo = createBodyInfo();
                showBmi(bodyInfo);
                requestSettingBmiData(bodyInfo);
            }
        }).setSubmitColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setCancelColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setContentTextSize(PICK_SIZE).build();
        opvWeight.setNPicker(weightList, null, null);
        opvWeight.setSelectOptions(weightList.size() / 6, 1, 1);
    }

    //步数
    private void initStepPicker() {
        stepList.clear();
        for (int i = 2; i <= 30; i++) {
            // Step targets run from 2000 to 30000 in steps of 1000, 29 entries.
            stepList.add(i * 1000 + "");
        }
        opvStepTarget = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                setValue(tvStepTarget, stepList.get(options1));
                requestSettingBmiData(createBodyInfo());
            }
        }).setSubmitColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setCancelColor(ColorUtils.getColor(R.color.green4EBBBF))
                .setContentTextSize(PICK_SIZE).build();
        opvStepTarget.setNPicker(stepList, null, null);
        // Fixed index 5 preselects 7000 steps.
        opvStepTarget.setSelectOptions(5, 1, 1);
    }

    /**
     * 加载BMI数据
     */
    private void requestBmiData() {
        // The loading indicator is closed on both the success and the error path, including a
        // non-200 status.
        showLoading();
        RetrofitHelper.getInstance()
                .getServer()
                .requestBodyData()
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent())
                .subscribe(result -> {
                    // Only a 200 status updates the views and the cached step target; any other
                    // status leaves the blank state from showUnsetting.
                    if (result.getStatus() == 200) {
                        showBodyInfo(result.getData());
                        saveTargetStep(result.getData());
                    }
                    closeLoading();
                }, e -> {
                    // The failure toast appears only when AppConfig.DEBUG_MODE is set; otherwise
                    // the error is just logged.
                    LogUtils.e("请求失败:", e.getMessage());
                    if (AppConfig.DEBUG_MODE) {
                        ToastUtil.showFailed("身体数据获取失败:" + e.getMessage());
                    }
                    closeLoading();
                });
    }

    /**
     * Writes server data into the views; -1 in age, stature, weight or target step is treated as
     * unset and shown blank.
     */
    private void showBodyInfo(BodyInfo bodyInfo) {
        if (bodyInfo == null) {
            showUnsetting();
            return;
        }
        // A null gender leaves the current text untouched; 0 blanks it, and the two constants
        // select a genderList label. Any other code also leaves the text as it was.
        if (bodyInfo.getGender() != null) {
            switch (bodyInfo.getGender()) {
                case 0:
                    setValue(tvGender, "");
                    break;
                case GENDER_MAN:
                    setValue(tvGender, genderList.get(0));
                    break;
                case GENDER_WOMAN:
                    setValue(tvGender, genderList.get(1));
                    break;
            }
        }

        if (bodyInfo.getAge() != -1) {
            setValue(tvAge, bodyInfo.getAge() + "");
        } else {
            setValue(tvAge, "");
        }

        if (bodyInfo.getStature() != -1) {
            // Server height is shown with a "cm" suffix while the picker uses " 厘米";
            // createBodyInfo reads only the number through StringUtil, so either form is submitted
            // the same way.
            setValue(tvHeight, bodyInfo.getStature() + "cm");
        } else {
            setValue(tvHeight, "");
        }

        if (bodyInfo.getWeight() != -1) {
            setValue(tvWeight, bodyInfo.getWeight() + "kg");
        } else {
            setValue(tvWeight, "");
        }

        if (bodyInfo.getTargetStep() != -1) {
            setValue(tvStepTarget, bodyInfo.getTargetStep() + "");
        } else {
            setValue(tvStepTarget, "");
        }
        // BMI display depends on the BMI stored in bodyInfo; if the server sends none, the BMI
        // views stay blank even when height and weight are present.
        showBmi(bodyInfo);
    }

    //未设置
    private void showUnsetting() {
        setValue(tvGender, "");
        setValue(tvAge, "");
        setValue(tvHeight, "");
        setValue(tvWeight, "");
        setValue(tvStepTarget, "");
        showBmi(null);
    }

    //设置BMI数据
    private void requestSettingBmiData(BodyInfo bodyInfo) {
        // A null body is ignored without showing the loading indicator; createBodyInfo never
        // returns null, so picker callbacks always submit.
        if (bodyInfo == null) {
            return;
        }
        showLoading();
        RetrofitHelper.getInstance()
                .getServer()
                .requestSettingBodyData(getParams(bodyInfo))
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent())
                .subscribe(result -> {
                    closeLoading();
                    if (result.getStatus() == 200) {
                        isEditBodyData = true;
                        ToastUtil.showSuccess("身体数据设置成功");
                        // The locally built body, not a server echo, is the source for the cached
                        // step target after a successful save.
                        saveTargetStep(bodyInfo);
                    } else {
                        // A non-200 reply shows the server's error message and leaves
                        // isEditBodyData as it was.
                        ToastUtil.showFailed(result.getErrorMsg());
                    }
                }, e -> {
                    ToastUtil.showFailed("身体数据保存失败:" + e.getMessage());
                    closeLoading();
                });
    }

    private Map<String, Object> getParams(BodyInfo bodyInfo) {
        // Only fields that are set are put in the map, so unset values are left out of the request
        // rather than sent as -1.
        Map<String, Object> params = new HashMap<>(6);
        if (bodyInfo != null) {
            if (bodyInfo.getGender() != null) {
                params.put("gender", bodyInfo.getGender());
            }
            if (bodyInfo.getAge() != -1) {
                params.put("age", bodyInfo.getAge());
            }
            if (bodyInfo.getStature() != -1) {
                params.put("stature", bodyInfo.getStature());
            }
            if (bodyInfo.getWeight() != -1) {
                params.put("weight", bodyInfo.getWeight());
            }
            if (bodyInfo.getTargetStep() != -1) {
                // Flags a target step edit as soon as one is present in the parameters, which
                // finish() uses when the caller came from the step screen.
                isEditTargetStep = true;
                params.put("targetStep", bodyInfo.getTargetStep());
            }
            // BMI is sent only when both height and weight are set; computing it here also
            // overwrites bmiValue.
            if (bodyInfo.getWeight() != -1 && bodyInfo.getStature() != -1) {
                params.put("bmi", computeBmi(bodyInfo.getStature(), bodyInfo.getWeight()));
            }
        }
        TourCooLogUtil.i("提交的参数", params);
        return params;
    }

    /**
     * 获取当前身体信息
     */
    private BodyInfo createBodyInfo() {
        // Rebuilds the form state from the displayed text rather than from stored fields, so what
        // is on screen is exactly what gets submitted.
        BodyInfo bodyInfo = new BodyInfo();
        if (!TextUtils.isEmpty(getTextValue(tvGender))) {
            // Matches the Chinese labels from genderList; any other non-empty text falls to
            // GENDER_UNKNOW.
            switch (getTextValue(tvGender)) {
                case "男":
                    bodyInfo.setGender(GENDER_MAN);
                    break;
                case "女":
                    bodyInfo.setGender(GENDER_WOMAN);
                    break;
                default:
                    bodyInfo.setGender(GENDER_UNKNOW);
                    break;
            }
        }
        // The view text is reduced by StringUtil.getNumber and parsed only if StringUtil.isInteger
        // accepts it; otherwise the BodyInfo keeps its own default for that field.
        String ageNumStr = StringUtil.getNumber(getTextValue(tvAge));
        if (StringUtil.isInteger(ageNumStr)) {
            bodyInfo.setAge(Integer.parseInt(ageNumStr));
        }
        String heightNumStr = StringUtil.getNumber(getTextValue(tvHeight));
        if (StringUtil.isInteger(heightNumStr)) {
            bodyInfo.setStature(Integer.parseInt(heightNumStr));
        }
        String weightNumStr = StringUtil.getNumber(getTextValue(tvWeight));
        if (StringUtil.isInteger(weightNumStr)) {
            bodyInfo.setWeight(Integer.parseInt(weightNumStr));
        }
        String stepNumStr = StringUtil.getNumber(getTextValue(tvStepTarget));
        if (StringUtil.isInteger(stepNumStr)) {
            bodyInfo.setTargetStep(Integer.parseInt(stepNumStr));
        }
        // BMI needs both values positive; otherwise it is left null, which makes showBmi blank the
        // BMI views.
        if (bodyInfo.getStature() > 0 && bodyInfo.getWeight() > 0) {
            bodyInfo.setBmi(computeBmi(bodyInfo.getStature(), bodyInfo.getWeight()));
        } else {
            bodyInfo.setBmi(null);
        }

        return bodyInfo;
    }

    private void skipBmi() {
        Intent intent = new Intent();
        intent.setClass(mContext, BmiInfoActivity.class);
        // Passes whatever the last computeBmi call left, which may belong to a different body than
        // the one on screen if nothing was computed since.
        intent.putExtra("EXTRA_BMI_VALUE", bmiValue);
        intent.putExtra("EXTRA_BMI_DESC", bimDesc);
        startActivity(intent);
    }

    /**
     * 根据BMI的计算公式 BMI=体重(kg)/身高(m的平方)
     *
     * @param stature int 身高
     * @param weight  int 体重
     */
    private double computeBmi(int stature, int weight) {
        // Height is in centimetres, so it is divided by 100 before squaring. Example: 65 kg and
        // 170 cm give 65 / 2.89 ≈ 22.49.
        bmiValue = (double) weight / Math.pow((double) stature / 100, 2);
        // The raw value goes through FormatUtil.formatDoubleSize with 1 and is parsed back into a
        // double, and the result is also kept in bmiValue for skipBmi.
        bmiValue = Double.parseDouble(FormatUtil.formatDoubleSize(bmiValue, 1));
        return bmiValue;
    }

    /**
     * 展示信息
     */
    private void showBmi(BodyInfo bodyInfo) {
        // A missing body or missing BMI blanks both BMI views and leaves bmiValue and bimDesc
        // unchanged.
        if (bodyInfo == null || bodyInfo.getBmi() == null) {
            setValue(tvBmi, "");
            setValue(tvBmiDesc, "");
            return;
        }
        // The description is taken from the BMI stored in bodyInfo, while the label below comes
        // from a fresh computation from height and weight.
        bimDesc = assignmentBmiDesc(bodyInfo);
        // Guards the division in computeBmi; zero or negative height would otherwise give an
        // infinite or meaningless BMI.
        if (bodyInfo.getStature() <= 0 || bodyInfo.getWeight() <= 0) {
            setValue(tvBmi, "");
            setValue(tvBmiDesc, "");
            return;
        }
        double bmiDouble = computeBmi(bodyInfo.getStature(), bodyInfo.getWeight());
        setValue(tvBmi, bmiDouble + "");
        // Bands: below 18.5 "[偏瘦]", 18.5 up to 24 "[理想]", 24 up to 28 "[偏胖]", 28 and above "[肥胖]".
        // Example: 22.49 falls in the second band.
        if (bmiDouble < 18.5) {
            setValue(tvBmiDesc, "[偏瘦]");
        } else if (bmiDouble >= 18.5 && bmiDouble < 24) {
            setValue(tvBmiDesc, "[理想]");
        } else if (bmiDouble >= 24 && bmiDouble < 28) {
            setValue(tvBmiDesc, "[偏胖]");
        } else {
            setValue(tvBmiDesc, "[肥胖]");
        }
    }

    /**
     * 根据BMI值返回描述
     */
    private String assignmentBmiDesc(BodyInfo bodyInfo) {
        // Uses the same bands as showBmi but returns the label without brackets; a null body gives
        // the lowest band's label.
        if (bodyInfo == null) {
            return "偏瘦";
        }
        // Unboxes the stored BMI, so callers must pass a body whose BMI is non-null; showBmi
        // checks this before calling.
        double bmi = bodyInfo.getBmi();
        if (bmi < 18.5) {
            return "偏瘦";
        } else if (bmi >= 18.5 && bmi < 24) {
            return "理想";
        } else if (bmi >= 24 && bmi < 28) {
            return "偏胖";
        } else {
            return "肥胖";
        }
    }

    /**
     * 保存目标步数
     */
    private void saveTargetStep(BodyInfo bodyInfo) {
        if (bodyInfo == null) {
            return;
        }
        // -1 marks an unset target and is not cached; zero and above are written to AccountHelper.
        if (bodyInfo.getTargetStep() > -1) {
            AccountHelper.getInstance().setTargetStep(bodyInfo.getTargetStep());
        }
    }

    @Override
    public void finish() {
        // Only callers that passed is_back=true get a result. With is_step=true, RESULT_OK depends
        // on a target step having been submitted; otherwise it depends on a successful body-data
        // save. In every other case no result is set here.
        if (is_back) {
            boolean fromStep = getIntent().getBooleanExtra("is_step", false);
            if (fromStep) {
                if (isEditTargetStep) {
                    setResult(RESULT_OK);
                }
            } else {
                if (isEditBodyData) {
                    setResult(RESULT_OK);
                }
            }
        }
        super.finish();
    }

    @Override
    protected int getActivityLayoutID() {
        return R.layout.activity_my_body_data_new;
    }
}
