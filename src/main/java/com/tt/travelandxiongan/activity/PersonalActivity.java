/*
 * Shows and edits the signed-in passenger's profile (nickname, birthday, gender and avatar),
 * loading it from the server and saving it back by POST. onCreate builds the views and a
 * three-wheel date picker set to today, then fetches the profile; the reply fills the fields and
 * rebuilds the picker at the stored birthday. Gender and the avatar source are chosen in
 * SelectPicPopupWindow and come back through onActivityResult. An avatar then goes camera or
 * gallery, then Crop, then a multipart upload; the returned path becomes headerUrl and is saved at
 * once through setUserInfo, which closes the screen when the server accepts it.
 */
package com.tt.travelandxiongan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.MultipartRequestUpload;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.NumericWheelAdapter;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.crop.Crop;
import com.tt.travelandxiongan.crop.util.GraphicsUtil;
import com.tt.travelandxiongan.module.UserInfo;
import com.tt.travelandxiongan.view.OnWheelChangedListener;
import com.tt.travelandxiongan.view.SelectPicPopupWindow;
import com.tt.travelandxiongan.view.WheelView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息
 */

public class PersonalActivity extends BaseActivity {
    private EditText etNickName;
    private TextView tvBirth;
    private ImageView ivAvatar;
    private TextView tvTel;
    private Button btnOk;
    private AutoRelativeLayout rl_avatar;
    private AutoRelativeLayout rl_personalbirthday;
    private AutoRelativeLayout rl_personalgender;
    private TextView tv_persongender;

    /**
     * Request codes that let onActivityResult tell apart the camera, avatar-source and gender
     * results; they only need to differ from each other and from the Crop request codes.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458;
    private static final int REQUEST_CODE_SELECT_MODE = 1456;
    private static final int REQUEST_CODE_GENDER = 1459;
    /**
     * Server gender code. Loading treats 2 as woman and anything else as man, while the gender
     * result and setIvAvatar treat 1 as man and anything else as woman.
     */
    private int gender = 1;
    /**
     * Set to 1 once the profile has a logo, so that a later gender change keeps the real avatar
     * instead of swapping in the default male or female icon.
     */
    private int isPhoto = 0;
    /**
     * Relative image path sent as user_logo. It stays empty unless setIvAvatar has run, either
     * from the loaded profile or after an upload.
     */
    private String headerUrl = "";
    /**
     * Folder on external storage that holds both the camera shot and the crop output.
     */
    private File mTempDir;
    /**
     * Screen height in pixels, read in onCreate before initView so initDatepicker can size the
     * wheel text from it.
     */
    private int screenheight;
    private View llTime;
    private TextView tvConfirmTime;
    private TextView tvCancelTime;


    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;


    //选中的日期
    private int mDay;
    //表示日期的最小和最大值（可手动设置）
    private static int START_YEAR = 1950, END_YEAR = 2100;
    /**
     * Only the left title-bar button is handled; it closes the screen without saving.
     */
    @Override
    protected void HandleTitleBarEvent(TitleBar titleBar, View v) {
        switch (titleBar) {
            case LEFT:
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        // setStatusBarColor exists only from Lollipop (API 21) on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        setTitle(getString(R.string.profile));
        setNavBtn(R.mipmap.returnjiantou, 0);


        // The height must be known before initView, because initView calls initDatepicker, which
        // scales the wheel text by it.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenheight = metric.heightPixels;    //屏幕高度（像素）

        initView();
        // Created before any camera or crop call, since both write their files into this folder.
        mTempDir = new File(Environment.getExternalStorageDirectory(), "travel_and_img");
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }
        // The request is asynchronous, so the listeners below are attached before the reply
        // arrives and the fields first show the layout defaults.
        getUserInfo();
        initListener();
    }

    private void initView() {
        Calendar c = Calendar.getInstance();
        // END_YEAR is static and is overwritten here, so the year wheel runs from 1950 to the
        // current year and no future year can be picked.
        END_YEAR = c.get(Calendar.YEAR);

        tv_persongender = (TextView) findViewById(R.id.tv_persongender);
        rl_avatar = (AutoRelativeLayout) findViewById(R.id.rl_avatar);
        rl_personalgender = (AutoRelativeLayout) findViewById(R.id.rl_personalgender);
        etNickName = (EditText) findViewById(R.id.et_nickname);
        tvBirth = (TextView) findViewById(R.id.tv_birth);
        btnOk = (Button) findViewById(R.id.btn_ok);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvTel = (TextView) findViewById(R.id.tv_telno);


        llTime = findViewById(R.id.ll_timerchoose_options);
        tvConfirmTime = (TextView) findViewById(R.id.tv_ok);
        tvCancelTime = (TextView) findViewById(R.id.tv_cancel);
        rl_personalbirthday = (AutoRelativeLayout) this.findViewById(R.id.rl_personalbirthday);
        // 资料未取到时日期选择器也可用，默认今天
        initDatepicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


    }

    /**
     * month is 0-based as in Calendar and dayOfMonth is 1-based. Wheel positions are offsets: year
     * item = year - START_YEAR, month item = month, day item = dayOfMonth - 1. This runs once with
     * today's date and again with the fetched birthday.
     */
    private void initDatepicker(int year, int month, int dayOfMonth) {

        //把月份中大月和小月取出来
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // The layout ids day, hour and mins are reused for the year, month and day wheels.
        wv_year = (WheelView) findViewById(R.id.day);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wv_year.setCyclic(false);//是否可循环滑动
        wv_year.setLabel("年");
        // For example, 1990 with START_YEAR 1950 gives item 40.
        wv_year.setCurrentItem(year - START_YEAR);//初始化时显示的数据

        wv_month = (WheelView) findViewById(R.id.hour);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        wv_month.setCurrentItem(month);

        wv_day = (WheelView) findViewById(R.id.mins);
        wv_day.setCyclic(true);

        //判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel("日");
        mDay = dayOfMonth;
        wv_day.setCurrentItem(dayOfMonth - 1);

        // Changing the year only matters in February: the day wheel is rebuilt for 28 or 29 days.
        // When the year is not a leap year, the day index is clamped to 27 (the 28th), so a
        // selected 29th falls back to the 28th.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                //只有二月的天数随年份变化
                if (wv_month.getCurrentItem() + 1 != 2) {
                    return;
                }
                //判断大小月及是否闰年,用来确定"日"的数据
                boolean isLeapYear;
                if ((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0 || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                    isLeapYear = true;
                } else {
                    isLeapYear = false;
                }
                if (year_num % 4 == 0 && year_num % 100 != 0 || year_num % 400 == 0) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    if (isLeapYear && wv_day.getCurrentItem() > 28) {
                        wv_day.setCurrentItem(28);
                    }
                } else {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    if (wv_day.getCurrentItem() > 27) {
                        wv_day.setCurrentItem(27);
                    }
                }

            }
        };
        // On a month change the day wheel is rebuilt for that month. Any day beyond the new
        // month's length is clamped first, so the selection never points past the last item. For
        // example, the 31st (index 30) moving to April becomes index 29, the 30th.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                //判断大小月及是否闰年,用来确定"日"的数据
                boolean isLeapYear;
                if ((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0 || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                    isLeapYear = true;
                } else {
                    isLeapYear = false;
                }
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    if (wv_day.getCurrentItem() > 29) {
                        wv_day.setCurrentItem(29);
                    }
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (isLeapYear) {
                        if (isLeapYear && wv_day.getCurrentItem() > 28) {
                            wv_day.setCurrentItem(28);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                        if (wv_day.getCurrentItem() > 27) {
                            wv_day.setCurrentItem(27);
                        }
                    }
                }

            }
        };


        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        // 根据屏幕高度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize = (screenheight / 140) * 4;
        // TEXT_SIZE is a static field, so this size applies to every WheelView, not only the three
        // here.
        WheelView.TEXT_SIZE = textSize;


        WheelView.TEXT_SIZE = textSize;

        WheelView.TEXT_SIZE = textSize;

    }


    /**
     * 返回用户选取的日期
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        int month = wv_month.getCurrentItem() + 1;
        int day = wv_day.getCurrentItem() + 1;
        String strMon = "", strDay = "";
        if (month < 10) {
            strMon = "0" + month;
        } else {
            strMon = String.valueOf(month);
        }

        if (day < 10) {
            strDay = "0" + day;
        } else {
            strDay = String.valueOf(day);
        }

        sb.append((wv_year.getCurrentItem() + START_YEAR)).append("/").append(strMon).append("/").
                append((strDay));

        return sb.toString();
    }
    /**
     * Wires every user action: the birthday row, the confirm button, the avatar and gender rows,
     * the picker's confirm and cancel, and the nickname space filter.
     */
    private void initListener() {
        rl_personalbirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while the birthday hint still equals the required-birthday
                // text. getUserInfo clears the hint when a birthday is stored, so from then on the
                // row no longer opens it.
                if (tvBirth.getHint().toString().equals(getResources().getString(R.string.error_birthday_required))) {
                    llTime.setVisibility(View.VISIBLE);
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserInfo();
            }
        });
        rl_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same popup activity serves both rows: the extra "0" asks for an avatar
                // source and "1" (below) asks for a gender. Each result is routed by its request
                // code.
                Intent intent = new Intent(PersonalActivity.this, SelectPicPopupWindow.class);
                intent.putExtra("avatar", "0");
                startActivityForResult(intent, REQUEST_CODE_SELECT_MODE);
            }
        });
        rl_personalgender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, SelectPicPopupWindow.class);
                intent.putExtra("avatar", "1");
                startActivityForResult(intent, REQUEST_CODE_GENDER);
            }
        });
        tvConfirmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text of tvBirth is what setUserInfo sends; the wheels themselves are
                // not read at save time.
                tvBirth.setText(getTime());
                llTime.setVisibility(View.GONE);
            }
        });
        tvCancelTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llTime.setVisibility(View.GONE);
            }
        });
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips every space the user types or pastes. For example, typing a space after
                // "ab" splits "ab " into {"ab"}, rejoins it as "ab" and puts the cursor back at
                // start = 2. The setText call fires this watcher again, but the new text has no
                // space, so it stops there.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String nickname = "";
                    for (int i = 0; i < parts.length; i++) {
                        nickname += parts[i];
                    }
                    etNickName.setText(nickname);
                    etNickName.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void getUserInfo() {
        // Posts with no parameters. A reply is used only when errorCode is 0, and its data object
        // is mapped to UserInfo with Gson. Any exception while filling the views is caught and
        // printed, and network errors are ignored.
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/getPassengerUserInfo", "", new HashMap<String, String>(), new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        UserInfo user = new Gson().fromJson(result.getJSONObject("data").toString(), UserInfo.class);
                        gender = user.getGender();
                        etNickName.setText(user.getNikename());
                        if (!TextUtils.isEmpty(user.getUser_logo())) {
                            isPhoto = 1;
                        }
                        // A stored birthday also clears the hint, which stops the birthday row
                        // from opening the picker.
                        if (user.getBirthday() != null && !user.getBirthday().toString().equals("")) {
                            tvBirth.setText(user.getBirthday());
                            tvBirth.setHint("");
                        }

                        // Shows the first three characters, four stars, then everything from index
                        // 7. An 11-character name abcdefghijk shows as abc****hijk.
                        tvTel.setText(user.getUsername().toString().substring(0, 3) + "****" + user.getUsername().toString().substring(7, user.getUsername().toString().length()));
                        if (user.getUser_logo() != null && !user.getUser_logo().isEmpty()) {
                            setIvAvatar(AppConstant.FILE_URL, user.getUser_logo());
                        }
                        // Nickname and logo are also kept in static fields on AppConstant, where
                        // other screens can read them.
                        AppConstant.nickname = etNickName.getText().toString();
                        AppConstant.userlogo = user.getUser_logo();
                        //把新得到的日期传进去
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
                        Date d = null;
                        if (user.getBirthday() != null && !user.getBirthday().isEmpty()) {
                            try {
                                d = sf.parse(user.getBirthday());
                            } catch (Exception ex) {
                                d = new Date();
                            }
                        } else {
                            d = new Date();
                        }
                        if (user.getGender() == 2) {
                            tv_persongender.setText(getResources().getString(R.string.gender_woman));
                        } else {
                            tv_persongender.setText(getResources().getString(R.string.gender_man));
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(d);
                        initDatepicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /**
     * A blank nickname or birthday stops the save with a toast before any request is built. gender
     * and headerUrl are sent as they currently stand.
     */
    private void setUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        if (etNickName.getText().toString().isEmpty()) {
            ShowToast(getString(R.string.please_input_nikename));
            return;
        } else if (tvBirth.getText().toString().isEmpty()) {
            ShowToast(getString(R.string.please_choice_brithday));
            return;
        }
        params.put("nikename", etNickName.getText().toString());
        params.put("birthday", tvBirth.getText().toString());
        params.put("gender", String.valueOf(gender));
        params.put("user_logo", headerUrl);

        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/setPassengerUserInfo", "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // When the server refuses, its message is shown and the profile is reloaded,
                    // so the screen goes back to the server's stored values.
                    if (result.getInt("errorCode") != 0) {
                        ShowToast(result.getString("message"));
                        getUserInfo();
                    } else {
                        // Only an accepted save updates the shared nickname and logo, and then the
                        // screen closes.
                        AppConstant.userlogo = headerUrl;
                        AppConstant.nickname = etNickName.getText().toString();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        try {
            super.onActivityResult(requestCode, resultCode, result);
            System.out.println(" onActivityResult result.getData() " + (result == null ? "null" : result.getData()));

            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_CODE_GENDER) {
                    // The gender result also swaps the avatar to the matching default icon, but
                    // only when the profile had no logo at load time (isPhoto 0).
                    gender = result.getExtras().getInt("gender");
                    if (gender == 1) {
                        tv_persongender.setText(getResources().getString(R.string.gender_man));
                        if (isPhoto == 0) {
                            ivAvatar.setImageResource(R.mipmap.iconnan);
                        }
                    } else {
                        tv_persongender.setText(getResources().getString(R.string.gender_woman));
                        if (isPhoto == 0) {
                            ivAvatar.setImageResource(R.mipmap.iconnv);
                        }
                    }
                }
                // Avatar flow: the avatar-source choice starts the camera (mode 1) or the gallery
                // pick. Either image goes to beginCrop, and the finished crop goes to handleCrop
                // for upload.
                if (requestCode == Crop.REQUEST_PICK) {
                    beginCrop(result.getData());
                } else if (requestCode == Crop.REQUEST_CROP) {
                    handleCrop(resultCode, result);
                } else if (REQUEST_CODE_CAPTURE_CAMEIA == requestCode) {
                    // mCurrentPhotoPath is set in getImageFromCamera just before the camera
                    // starts. It is checked here because the camera result does not carry the path
                    // back.
                    if (mCurrentPhotoPath != null) {
                        beginCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
                    }
                } else if (requestCode == REQUEST_CODE_SELECT_MODE) {
                    int mode = result.getExtras().getInt("mode");
                    if (mode == 1) {
                        //拍摄
                        getImageFromCamera();
                    } else {
                        Crop.pickImage(this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 拍摄后图片的保存路径
    private String mCurrentPhotoPath;

    /**
     * 启动拍照
     */
    protected void getImageFromCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The file name is built from LocationApplication.username, so a later shot overwrites
            // the earlier one for the same user.
            String fileName = "header_" + LocationApplication.username + ".jpg";

            File photoFile = new File(mTempDir, fileName);
            Uri fileUri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // 保存拍摄后图片的位置
            mCurrentPhotoPath = fileUri.getPath();
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes the crop's output file path to fileUpload. A failed or cancelled crop does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                System.out.println(" handleCrop: Crop.getOutput(result) " + Crop.getOutput(result));
                fileUpload(Crop.getOutput(result).getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fileUpload(final String path) {
        try {
            final File img = new File(path);
            final Map<String, String> params = new HashMap<String, String>();
            // A missing or empty file is skipped without any message.
            if (img.exists() && img.length() > 0) {

                // Sends the image as multipart field "file" with no other parameters, then queues
                // the request on the application-wide queue.
                MultipartRequestUpload request = new MultipartRequestUpload(AppConstant.SERVER_URL + "/mobile/upload", "file", img, params, new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            if (result.getInt("errorCode") == 0) {
                                // On success the returned fileUrl becomes the avatar and
                                // headerUrl, and setUserInfo runs right away. So a new avatar is
                                // saved, and the screen closes, without pressing the confirm
                                // button.
                                if (result.getJSONObject("data").get("fileUrl") != null) {
                                    setIvAvatar(AppConstant.FILE_URL, result.getJSONObject("data").get("fileUrl").toString());
                                    setUserInfo();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast("上传失败");
                    }
                });

                LocationApplication.getRequestQueue().add(request);
                LocationApplication.getRequestQueue().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide loads the base URL plus the relative path, showing the gender-matched default icon
     * while loading, on error and for a null model. Only the relative path is stored in headerUrl,
     * and that is what setUserInfo sends.
     */
    private void setIvAvatar(String httpurl, String src) throws Exception {
        if (gender == 1) {
            Glide.with(this).load(httpurl + src)
                    .error(R.mipmap.iconnan)
                    .placeholder(R.mipmap.iconnan)
                    .fallback(R.mipmap.iconnan)
                    .into(ivAvatar);
        } else {
            Glide.with(this).load(httpurl + src)
                    .error(R.mipmap.iconnv)
                    .placeholder(R.mipmap.iconnv)
                    .fallback(R.mipmap.iconnv)
                    .into(ivAvatar);
        }
        this.headerUrl = src;
    }

    private Bitmap myBitmap;

    // 裁减原始图片
    private void beginCrop(Uri source) {
        boolean isCircleCrop = true;
        try {
            // The crop output is a .png next to the camera .jpg in the same folder. The value true
            // in isCircleCrop is passed as the crop type.
            String fileName = "header_" + LocationApplication.username + ".png";
            File cropFile = new File(mTempDir, fileName);
            Uri outputUri = Uri.fromFile(cropFile);
            new Crop(source).output(outputUri).setCropType(isCircleCrop).start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ordinal of each constant is the Message.what value the handler expects: SET_IVATAR is 0.
     */
    private enum handler_key {
        SET_IVATAR,
    }
    Handler
    handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A what value outside the enum throws, and the empty catch below swallows it, so
                // such messages are silently ignored.
                handler_key key = handler_key.values()[msg.what];
                switch (key) {
                    case SET_IVATAR:
                        // Sets the avatar to a circular version of myBitmap made by GraphicsUtil.
                        ivAvatar.setImageBitmap(GraphicsUtil.getCircleBitmap(myBitmap));
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
}
