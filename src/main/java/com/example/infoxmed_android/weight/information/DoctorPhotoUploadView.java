/*
 * Builds a form where a doctor enters an ID number and a practising-certificate number and
 * supplies five document images. The constructor takes the stored values from an
 * IdentityGetInfoBean.DataBean, and initView fills the form, then either locks it or makes the
 * images clickable. Clicking an image opens a gallery picker. The pick fetches an upload token
 * over HTTP, and uploadFileQiniu stores the file in Qiniu storage, waits until its public URL
 * responds, and shows it in the right slot. Every text edit and every finished upload passes the
 * two texts and the five current URLs to the registered onListener.
 */
package com.example.infoxmed_android.weight.information;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.UrlBean;
import com.example.infoxmed_android.manager.qiniu.QiniuFileChecker;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.persenter.MyPresenterImpl;
import com.example.infoxmed_android.util.GlideEngine;
import com.example.infoxmed_android.util.GlideUtils;
import com.example.infoxmed_android.view.MyView;
import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.yf.module_data.my.user.IdentityGetInfoBean;
import com.yf.module_data.qiniu.QiNiuTokenBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DoctorPhotoUploadView extends LinearLayout implements View.OnClickListener, MyView {
    /**
     * Base for both the placeholder icons and the uploaded files, read from the system property
     * infoxmed.imgurl with a built-in default. Upload keys are appended directly, so the base
     * needs its own trailing slash, as the default has.
     */
    private static final String URL_IMG = System.getProperty("infoxmed.imgurl", "https://img.photohost.example/");

    private HashMap<String, Object> map = new HashMap<>();
    private EditText mEtIdentificationNumber;//身份证号
    private EditText mEtPhysicianCode;//执业证号
    private ImageView mIvIdentityFront;//身份证正面
    private ImageView mIvIdentityBack;//身份证反面
    private ImageView mIvPracticingCertificate;//执业证书
    private ImageView mIvTitleCertificate;//职称证明文件
    private ImageView mIvMedicalQualification;//医审资质文件
    private TextView mTvBiTian;
    private TextView mTvTitleFile;
    private BasePopupView loadingPopupView;
    private UploadManager uploadManager;

    /**
     * These five fields hold the current image for each slot. They start as the server values,
     * which may be null or empty, and an upload replaces one only after its URL responds. The
     * listener always reports them in this order.
     */
    private String mIdentityFrontUrl;//身份证正面地址
    private String mIdentityBackUrl;//身份证反面地址
    private String mPracticingCertificateUrl;//执业证书地址
    private String mTitleCertificateUrl;//职称证明文件地址
    private String mMedicalQualificationUrl;//医审资质文件地址
    /**
     * 0 means no pick is pending. Values 1 to 5 map to ID front, ID back, practising certificate,
     * title certificate and medical qualification, matching the switch in uploadFileQiniu.
     */
    private int selectionPhotoType = 0;//选择图片类型
    private MyPresenterImpl presenter = new MyPresenterImpl(this);
    private QiniuFileChecker mQiniuFileChecker;
    /**
     * handler only runs the loading popup's auto-dismiss, and dismissLoadingPopup clears it
     * completely. The 2000 ms accessibility check runs on mHandler, so clearing handler does not
     * drop a pending check.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private IdentityGetInfoBean.DataBean identityGetInfoBeanData;
    /**
     * A value of 1 puts the view in view-only mode in initView. Any other value makes it editable.
     */
    private int mSeeState;


    /**
     * data is read right away, so it must not be null. Its image getters become the starting slot
     * URLs as they are.
     */
    public DoctorPhotoUploadView(Context context, IdentityGetInfoBean.DataBean data, int seeState) {
        super(context);
        mSeeState = seeState;
        identityGetInfoBeanData = data;
        mIdentityFrontUrl = data.getIdCardImg();
        mIdentityBackUrl = data.getIdCardBackImg();
        mPracticingCertificateUrl = data.getCertificationImg();
        mTitleCertificateUrl = data.getTitleImg();
        mMedicalQualificationUrl = data.getLicenseImg();
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_doctor_photo_upload, this, true);
        mEtIdentificationNumber = findViewById(R.id.et_identification_number);
        mEtPhysicianCode = findViewById(R.id.et_physician_code);
        mIvIdentityFront = findViewById(R.id.iv_identity_front);
        mIvIdentityBack = findViewById(R.id.iv_identity_back);
        mIvPracticingCertificate = findViewById(R.id.iv_practicing_certificate);
        mIvTitleCertificate = findViewById(R.id.iv_title_certificate);
        mIvMedicalQualification = findViewById(R.id.iv_medical_qualification);
        mTvBiTian = findViewById(R.id.tv_bitian);
        mTvTitleFile = findViewById(R.id.tv_title_file);

        // Each slot gets its placeholder icon first. The loads further down replace an icon only
        // when that slot's stored URL is non-empty.
        GlideUtils.loadImage(getContext(), URL_IMG + "icon_information_identity_front.png", mIvIdentityFront);
        GlideUtils.loadImage(getContext(), URL_IMG + "icon_information_identity_back.png", mIvIdentityBack);
        GlideUtils.loadImage(getContext(), URL_IMG + "icon_information_practicing_certificate.png", mIvPracticingCertificate);
        GlideUtils.loadImage(getContext(), URL_IMG + "icon_information_title_certificate.png", mIvTitleCertificate);
        GlideUtils.loadImage(getContext(), URL_IMG + "icon_information_medical_qualification.png", mIvMedicalQualification);

        // The stored numbers are filled in before the text watchers below are added, so prefilling
        // does not call the listener.
        if (!StringUtils.isEmpty(identityGetInfoBeanData.getIdCardNumber()))
            mEtIdentificationNumber.setText(identityGetInfoBeanData.getIdCardNumber());
        if (!StringUtils.isEmpty(identityGetInfoBeanData.getCertificationNumber()))
            mEtPhysicianCode.setText(identityGetInfoBeanData.getCertificationNumber());

        mEtIdentificationNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Sends the new ID text together with the other field's current text and all
                    // five URLs. The physician-code watcher does the same the other way round.
                    listener.OnListener(s.toString(), mEtPhysicianCode.getText().toString(), mIdentityFrontUrl, mIdentityBackUrl, mPracticingCertificateUrl, mTitleCertificateUrl, mMedicalQualificationUrl);
                }
            }
        });
        mEtPhysicianCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.OnListener(mEtIdentificationNumber.getText().toString(), s.toString(), mIdentityFrontUrl, mIdentityBackUrl, mPracticingCertificateUrl, mTitleCertificateUrl, mMedicalQualificationUrl);
                }
            }
        });
        // In view-only mode, the title-file label shows as required only when the stored title
        // equals either of the two listed senior titles. Both fields are made unfocusable and no
        // image gets a click listener, so nothing can be changed. The editable branch never calls
        // updatingState, so the label keeps its layout default unless a caller sets it.
        if (mSeeState == 1) {
            if ("主任医师".equals(identityGetInfoBeanData.getTitle()) || "副主任医师".equals(identityGetInfoBeanData.getTitle())) {
                updatingState(true);
            } else {
                updatingState(false);
            }
            mEtIdentificationNumber.setFocusable(false);
            mEtPhysicianCode.setFocusable(false);
        } else {
            mEtIdentificationNumber.setFocusable(true);
            mEtPhysicianCode.setFocusable(true);
            mIvIdentityFront.setOnClickListener(this);
            mIvIdentityBack.setOnClickListener(this);
            mIvPracticingCertificate.setOnClickListener(this);
            mIvTitleCertificate.setOnClickListener(this);
            mIvMedicalQualification.setOnClickListener(this);
        }
        if (!StringUtils.isEmpty(mIdentityFrontUrl))
            GlideUtils.loadImage(getContext(), mIdentityFrontUrl, mIvIdentityFront);
        if (!StringUtils.isEmpty(mIdentityBackUrl))
            GlideUtils.loadImage(getContext(), mIdentityBackUrl, mIvIdentityBack);
        if (!StringUtils.isEmpty(mPracticingCertificateUrl))
            GlideUtils.loadImage(getContext(), mPracticingCertificateUrl, mIvPracticingCertificate);
        if (!StringUtils.isEmpty(mTitleCertificateUrl))
            GlideUtils.loadImage(getContext(), mTitleCertificateUrl, mIvTitleCertificate);
        if (!StringUtils.isEmpty(mMedicalQualificationUrl))
            GlideUtils.loadImage(getContext(), mMedicalQualificationUrl, mIvMedicalQualification);

        // Uploads use HTTPS with 90-second connect and response timeouts. Large files may be sent
        // as resumable uploads with up to three parallel tasks. AutoZone picks the storage region.
        Configuration configuration = new Configuration.Builder()
                .connectTimeout(90)
                .useHttps(true)
                .useConcurrentResumeUpload(true)
                .concurrentTaskCount(3)
                .responseTimeout(90)
                .zone(new AutoZone())
                .build();
        uploadManager = new UploadManager(configuration);
        mQiniuFileChecker = new QiniuFileChecker();
    }

    /**
     * true shows the required marker and the plain label. false hides the marker and uses the
     * label that marks the file as optional.
     */
    public void updatingState(boolean isRequiredFields) {
        mTvBiTian.setVisibility(isRequiredFields ? VISIBLE : GONE);
        mTvTitleFile.setText(isRequiredFields ? "上传职称证明文件：" : "上传职称证明文件（非必填）：");
    }

    @Override
    public void onClick(View v) {
        // The type is set just after the picker is launched. It is read when the pick comes back
        // and kept with that upload, so the order does not matter here and a later pick or cancel
        // does not move it to another slot.
        if (v.getId() == R.id.iv_identity_front) {
            selectionPhoto();
            selectionPhotoType = 1;
        } else if (v.getId() == R.id.iv_identity_back) {
            selectionPhoto();
            selectionPhotoType = 2;
        } else if (v.getId() == R.id.iv_practicing_certificate) {
            selectionPhoto();
            selectionPhotoType = 3;
        } else if (v.getId() == R.id.iv_title_certificate) {
            selectionPhoto();
            selectionPhotoType = 4;
        } else if (v.getId() == R.id.iv_medical_qualification) {
            selectionPhoto();
            selectionPhotoType = 5;
        }
    }

    /**
     * Opens a gallery picker that allows one image, styled by the three style objects built here.
     * The callback below carries on with the upload.
     */
    private void selectionPhoto() {
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();

        //主界面风格
        SelectMainStyle mainStyle = new SelectMainStyle();
        mainStyle.setSelectText("完成");
        mainStyle.setSelectTextColor(ContextCompat.getColor(getContext(), R.color.ffffff));
        mainStyle.setMainListBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_393A3E));

        //底部导航栏风格
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(getContext(), R.color.ffffff));
        bottomNavBarStyle.setBottomSelectNumTextColor(ContextCompat.getColor(getContext(), R.color.color_393A3E));
        bottomNavBarStyle.setBottomSelectNumResources(R.drawable.bottom_select_num_shape);

        //进入退出动画
        PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
        animationStyle.setActivityEnterAnimation(R.anim.ps_anim_up_in);
        animationStyle.setActivityExitAnimation(R.anim.ps_anim_down_out);

        selectorStyle.setWindowAnimationStyle(animationStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(mainStyle);
        PictureSelector.create(getContext())
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(selectorStyle)
                .isOriginalControl(true)
                .setCameraImageFormat(".jpeg")
                .setCameraImageFormatForQ("image/jpeg")
                .setImageEngine(GlideEngine.createGlideEngine())
                .isOriginalControl(false)//是否允许原图
                .setMaxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // An empty or null result shows a failure toast and returns before the
                        // loading popup appears, so nothing is uploaded.
                        if (result == null || result.size() == 0) {
                            com.hjq.toast.ToastUtils.show("选择失败");
                            return;
                        }
                        // Shows the loading popup before the token request, because the token
                        // fetch, the upload and the 2000 ms wait all run before a dismiss can
                        // come.
                        showLoadingPopup();
                        File file = new File(result.get(0).getRealPath());
                        // The key adds the current millisecond time to the file name. For example,
                        // a.jpg picked at 1700 ms gives certificationImg/1700-android-a.jpg, so
                        // picking the same file twice gives two different keys.
                        final String key = "certificationImg/" + TimeUtils.getNowMills() + "-android-" + file.getName();
                        final int type = selectionPhotoType;
                        HashMap<String, Object> map = new HashMap<>();
                        // Asks for an upload token for the bucket given in the query string. The
                        // body map is empty.
                        OkHttpUtils.build().postAsync(Urls.BASEURL + "system/getTokenBybucket?bucket=infoxmed", map).setCallback(new OkHttpUtils.OkHttpCallback() {
                            @Override
                            public void onResponse(String response) {
                                LogUtils.e(response);
                                // A null response does nothing. A non-zero code shows the server
                                // message. Only code 0 goes on to the upload.
                                if (response != null) {
                                    QiNiuTokenBean bean = new Gson().fromJson(response, QiNiuTokenBean.class);
                                    if (bean.getCode() == 0) {
                                        uploadFileQiniu(file, bean, key, type);
                                    } else {
                                        ToastUtils.showShort(bean.getMsg());
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed token request only shows a toast.
                                ToastUtils.showShort("上传失败");
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling resets the pending type to 0.
                        selectionPhotoType = 0;
                    }
                });
    }


    /**
     * Presenter callback. For a UrlBean with code 0 and a non-empty URL, it only sends the current
     * values to the listener again and does not store the URL. The popup is dismissed whatever the
     * data type.
     */
    @Override
    public void success(Object data) {
        if (data instanceof UrlBean) {
            UrlBean bean = (UrlBean) data;
            if (bean.getCode() == 0 && !StringUtils.isEmpty(bean.getData().getUrl())) {
                if (listener != null) {
                    listener.OnListener(mEtIdentificationNumber.getText().toString(), mEtPhysicianCode.getText().toString(), mIdentityFrontUrl, mIdentityBackUrl, mPracticingCertificateUrl, mTitleCertificateUrl, mMedicalQualificationUrl);
                }
            }
        }
        dismissLoadingPopup();
    }

    /**
     * Presenter errors are ignored.
     */
    @Override
    public void error(String error) {

    }

    /**
     * Uploads the file under the key fileName, then shows it in the slot of selectionPhotoType once
     * its public URL responds. Both come from the pick, so a later pick does not change them.
     */
    private void uploadFileQiniu(File file, QiNiuTokenBean data, String fileName, int selectionPhotoType) {
        // An empty key returns before uploading, with only a log entry.
        if (StringUtils.isEmpty(fileName)) {
            LogUtils.e("fileName为空");
            return;
        }
        uploadManager.put(file, fileName, data.getData().getToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtils.e(info.toString());
                // A failed upload is only logged. The slot and its URL stay as they were.
                if (info.isOK()) {
                    // 等待文件可访问后再显示
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mQiniuFileChecker.isFileAccessible(URL_IMG + fileName, new QiniuFileChecker.FileCheckListener() {
                                @Override
                                public void onAccessible() {
                                    LogUtils.d("ContentValues", "---------检测完成-----文件可访问    URL===", URL_IMG + fileName);
                                    // Slot changes run on the UI thread. A type outside 1 to 5
                                    // changes no slot but still notifies the listener and
                                    // dismisses the popup.
                                    ViewUtils.runOnUiThread(() -> {
                                        switch (selectionPhotoType) {
                                            case 1:
                                                GlideUtils.loadImage(getContext(), URL_IMG + fileName, mIvIdentityFront);
                                                mIdentityFrontUrl = URL_IMG + fileName;
                                                break;
                                            case 2:
                                                GlideUtils.loadImage(getContext(), URL_IMG + fileName, mIvIdentityBack);
                                                mIdentityBackUrl = URL_IMG + fileName;
                                                break;
                                            case 3:
                                                GlideUtils.loadImage(getContext(), URL_IMG + fileName, mIvPracticingCertificate);
                                                mPracticingCertificateUrl = URL_IMG + fileName;
                                                break;
                                            case 4:
                                                GlideUtils.loadImage(getContext(), URL_IMG + fileName, mIvTitleCertificate);
                                                mTitleCertificateUrl = URL_IMG + fileName;
                                                break;
                                            case 5:
                                                GlideUtils.loadImage(getContext(), URL_IMG + fileName, mIvMedicalQualification);
                                                mMedicalQualificationUrl = URL_IMG + fileName;
                                                break;
                                        }
                                        if (listener != null) {
                                            listener.OnListener(mEtIdentificationNumber.getText().toString(), mEtPhysicianCode.getText().toString(), mIdentityFrontUrl, mIdentityBackUrl, mPracticingCertificateUrl, mTitleCertificateUrl, mMedicalQualificationUrl);
                                        }
                                        dismissLoadingPopup();
                                    });
                                }

                                @Override
                                public void onNotAccessible() {
                                    // If the file does not respond in time, this only logs. No
                                    // slot or URL changes.
                                    LogUtils.d("ContentValues", "---------检测完成-------文件在设定的时间内不可访问");
                                }
                            });
                        }
                    }, 2000);
                }
            }
        }, new UploadOptions(null, null, true,
                new UpProgressHandler() {
                    // Progress reports are ignored.
                    public void progress(String key, double percent) {

                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The signal never cancels, so a started upload runs until it succeeds or fails.
                return false;
            }
        }));
    }

    /**
     * Returns early if a popup is already showing, so repeated calls do not stack popups.
     * Otherwise it shows a new one and schedules a dismiss 100 ms later on handler.
     */
    public void showLoadingPopup() {
        if (loadingPopupView != null && loadingPopupView.isShow())
            return;
        loadingPopupView = new XPopup.Builder(getContext())
                .isLightStatusBar(true)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .asLoading(null, LoadingPopupView.Style.ProgressBar)
                .show();
        handler.postDelayed(this::dismissLoadingPopup, 100);
    }

    /**
     * Only acts while a popup is showing. Clearing the reference makes the next show build a new
     * popup. Clearing handler removes any pending auto-dismiss.
     */
    public void dismissLoadingPopup() {
        if (loadingPopupView != null && loadingPopupView.isShow()) {
            loadingPopupView.dismiss();
            loadingPopupView = null;//主动释放
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only one listener is held, and setListener replaces it. When it is null, all notifications
     * are skipped.
     */
    private onListener listener;

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    /**
     * The arguments are the ID number, the physician code, then the URLs for ID front, ID back,
     * practising certificate, title certificate and medical qualification. Any URL may still be
     * the null or empty value taken from the server.
     */
    public interface onListener {
        void OnListener(String IdentificationNumber, String PhysicianCode,
                        String imgId, String imgIdBack, String imgPractice, String imgTitle, String imgLicence);
    }
}
