package com.galveno.visual_third.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.galveno.visual_third.OnResultListener;
import com.galveno.visual_third.VisualService;
import com.galveno.visual_third.exception.AuthException;
import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.model.api.SignUpRequest;
import com.galveno.visual_third.ui.ProgressDialogFragment;
import com.galveno.visual_third.ui.VisualWebActivity;
import com.galveno.visual_third.util.Validator;

import galveno.parser.core.ParserService;
import galveno.parser.util.LogUtil;

/**
 * Entry point bound to one Activity. UI updates from background parsing are routed through the
 * handler onto the thread that created this object.
 */
public class VisualServiceImpl implements VisualService {
    public static final String TAG = VisualServiceImpl.class.getSimpleName();

    public static final int FINISH = 0;
    public static final int PROGRESS = 1;
    public static final int SHOW_PROGRESS_BAR = 2;
    public static final int ERROR = 3;

    private AppCompatActivity activity;
    private PrefManager prefManager;
    private VisualApi api;
    private BulkLoader bulkLoader;
    private ProgressDialogFragment progressDialog;
    private ParserService parserService;

    /**
     * Must be constructed on a thread with a Looper, normally the main thread, because the handler
     * field binds to the current thread's Looper.
     */
    public VisualServiceImpl(@NonNull AppCompatActivity activity) throws ParameterException {
        if (activity == null) {
            throw new ParameterException("activity is null");
        }
        this.activity = activity;
        prefManager = PrefManager.getInstance(activity);
        this.api = VisualApi.getInstance(activity);
        parserService = ParserService.getInstance(activity);

        // Field initializers run before this constructor body, so the handler is already non-null
        // when passed here.
        bulkLoader = new BulkLoader(activity, handler, new BulkLoader.OnSmsLoadFinished() {
            @Override
            public void onFinished(boolean isError) {
                try {
                    if (handler != null) {
                        handler.sendEmptyMessage(FINISH);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Messages arriving after the activity starts finishing are dropped, so no fragment
            // transaction is attempted on a dying activity.
            if (isActive()) {
                switch (msg.what) {
                    case PROGRESS:
                        if (progressDialog != null && progressDialog.isAdded()) {
                            Bundle bundle = msg.getData();
                            if (bundle != null) {
                                progressDialog.setProgressValue(bundle.getInt("now"), bundle.getInt("total"), bundle.getInt("percent"));
                            }
                        }
                        break;
                    case SHOW_PROGRESS_BAR:
                        // The dialog is created once and reused. It is non-cancelable so the user
                        // cannot dismiss it mid-parse.
                        if (progressDialog == null) {
                            progressDialog = ProgressDialogFragment.newInstance();
                            progressDialog.setCancelable(false);
                        }
                        try {
                            // The isAdded check keeps repeated SHOW messages from adding the
                            // dialog twice.
                            if (!progressDialog.isAdded()) {
                                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                progressDialog.show(fragmentManager, ProgressDialogFragment.TAG);
                            }

                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }

                        break;
                    case FINISH:
                    // ERROR and any unknown code also land here. Only FINISH marks the run
                    // executed, so after a failed run the next startVisual parses again.
                    default:
                        if (msg.what == FINISH) prefManager.saveBoolean("GALVENO_BULK_EXECUTED", true);
                        if (progressDialog != null && progressDialog.isAdded()) {
                            // the host may have saved its state while parsing ran in the background
                            progressDialog.dismissAllowingStateLoss();
                        }

                        break;
                }

            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    /**
     * 환경(qualifier : dev, prod) 값 설정 - 기본 dev
     *
     * @param qualifier 환경값
     * @throws ParameterException qualifier 값이 잘못되었을때 발생함
     */
    @Override
    public void setQualifier(String qualifier) throws ParameterException {
        // Only "dev" and "prod" are accepted. Because VisualApi caches its service, this must be
        // set before the first API call of the process to take effect.
        if ("dev".equals(qualifier) || "prod".equals(qualifier)) {
            prefManager.saveStringValue("GALVENO_LAYER", qualifier);
        } else {
            throw new ParameterException("check qualifier value (dev, prod)");
        }
    }

    /**
     * 텐큐브 시각화에 사용자 가입을 합니다.( 최초 한번 작업이 필요합니다.)
     *
     * @param onResultListener 결과 리스너
     * @param custId           사용자 고유 ID ( 예:000257 )
     * @throws ParameterException
     * @throws AuthException
     */
    @Override
    public void signUp(@NonNull String custId, @NonNull OnResultListener onResultListener) throws ParameterException, AuthException {
        Validator.isCustId(custId);
        // A stored UID means sign-up already succeeded. Repeating it throws instead of calling the
        // server again.
        if (!TextUtils.isEmpty(prefManager.loadStringValue("GALVENO_UID", ""))) {
            throw new AuthException("already joined.");
        }
        LogUtil.LOGI(TAG, "가입", ParserService.mIsDebug);
        api.signUp(new SignUpRequest(custId), onResultListener);
    }


    /**
     * 시각화 서비스 시작
     * - 가입이 되어 있으면 - 파싱 시작
     * - 파싱을 완료 한 상태면 - 시각화 화면 출력 및 서비스 진행
     */
    @Override
    public void startVisual() throws AuthException, SecurityException {
        // Sign-up must have succeeded before anything else runs.
        if (TextUtils.isEmpty(prefManager.loadStringValue("GALVENO_UID", ""))) {
            throw new AuthException("UID is empty");
        }
        // Bulk parsing runs until the flag is set. The flag is set by the FINISH handling, not
        // after an error.
        if (!prefManager.isEnabled("GALVENO_BULK_EXECUTED", false)) {
            // 파싱 작업 진행
            LogUtil.LOGI(TAG, "벌크 파싱 진행", ParserService.mIsDebug);
            startBulkParsing();

        } else {
            // 웹 가계부 호출
            LogUtil.LOGI(TAG, "웹 가계부 호출", ParserService.mIsDebug);
            VisualWebActivity.startActivity(activity, "");
        }
    }


    private void startBulkParsing() throws SecurityException {
        LogUtil.LOGI(TAG, "startBulkParsing start", ParserService.mIsDebug);
        if (!isActive()) return;
        LogUtil.LOGI(TAG, "1. 퍼미션 체크", ParserService.mIsDebug);

        // This throws when any of the three permissions is missing.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Please grant permissions (Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS)");
        }
        // Parsing runs on its own thread. All UI work is posted back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.LOGI(TAG, "2. 프로그레스 다이얼로그 show", ParserService.mIsDebug);
                    handler.sendEmptyMessage(SHOW_PROGRESS_BAR);

                    LogUtil.LOGI(TAG, "3. 지난 6개월 문자 파싱 시작", ParserService.mIsDebug);
                    bulkLoader.doParsing();
                } catch (Exception e) {
                    // Any parsing exception is turned into ERROR, which closes the dialog without
                    // setting the executed flag.
                    handler.sendEmptyMessage(ERROR);
                }
            }
        }).start();


    }


    /**
     * 디버그 모드 설정
     *
     * @param isDebug 디버그 모드 설정 - 로그출력 모드 설정
     */
    @Override
    public void setDebugMode(boolean isDebug) {
        LogUtil.LOGI(TAG, "setDebugMode", ParserService.mIsDebug);
        if (!isActive()) {
            return;
        }
        if (parserService != null) {
            parserService.setDebugMode(isDebug);
        }
    }

    /**
     * 각종 환경값을 초기화 합니다.
     */
    @Override
    public void initSDK() {
        LogUtil.LOGI(TAG, "initSDK", ParserService.mIsDebug);
        if (!isActive()) {
            return;
        }
        if (parserService != null) {
            parserService.initDb();
        }
    }

    /**
     * True only while the activity exists and is not finishing.
     */
    private boolean isActive() {
        return activity != null && !activity.isFinishing();
    }
}
