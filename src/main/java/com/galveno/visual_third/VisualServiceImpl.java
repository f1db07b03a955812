package com.galveno.visual_third;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galveno.visual_third.exception.AuthException;
import com.galveno.visual_third.parser.SyncHolder;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.ui.OnResultListener;
import com.galveno.visual_third.ui.VisualWebActivity;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;

import galveno.parser.OnNetworkResultListener;
import galveno.parser.core.ParserService;

/**
 * SDK entry for the host app. One instance per process, holding the application context; the
 * screen (VisualWebActivity) does the parsing itself.
 */
public class VisualServiceImpl implements VisualService {
    public static final String TAG = VisualServiceImpl.class.getSimpleName();

    private static VisualServiceImpl mInstance;

    private final Context context;
    private final VisualRepository repository;
    private final AppExecutors appExecutors;
    private SyncService syncService;

    public static VisualServiceImpl getInstance(Context context) {
        synchronized (VisualServiceImpl.class) {
            if (mInstance == null) {
                mInstance = new VisualServiceImpl(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    private VisualServiceImpl(Context context) {
        this.context = context;
        this.repository = RepositoryHolder.getInstance(context).getVisualRepository();
        this.appExecutors = new AppExecutors();
    }

    /**
     * SDK 정보 설정 - 프로세스가 시작될 때마다 호출해야 합니다. (예: Application.onCreate)
     * 서버 통신 서비스가 여기서 만들어집니다.
     *
     * @param apiKey    발급받은 API 키
     * @param qualifier 환경값 (dev, prod)
     * @param authority 호스트 앱의 authority
     */
    @Override
    public void saveSDKInfo(@NonNull String apiKey, @NonNull String qualifier, @NonNull String authority) {
        Utils.LOGD(TAG, "saveSDKInfo " + qualifier);
        repository.saveSDKInfo(apiKey, qualifier, authority);
    }

    /**
     * SDK 사용 여부 설정
     *
     * @param isEnabled false 이면 시각화 화면이 열리지 않습니다.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        repository.setEnabled(isEnabled);
    }

    /**
     * 리포트 알림 모양 설정
     *
     * @param iconRes 알림 아이콘 리소스
     * @param channel 알림 채널 ID
     * @param color   알림 색상
     */
    @Override
    public void settingNotification(int iconRes, @NonNull String channel, int color) {
        repository.settingNotification(iconRes, channel, color);
    }

    /**
     * 디버그 모드 설정
     *
     * @param isDebug 디버그 모드 설정 - 로그출력 모드 설정
     */
    @Override
    public void setDebugMode(boolean isDebug) {
        ParserService.mIsDebug = isDebug;
    }

    /**
     * 시각화 서비스에 사용자 가입을 합니다.( 최초 한번 작업이 필요합니다.)
     *
     * @param uid              사용자 고유 ID ( 예:000257 )
     * @param visualUserInfo   사용자 정보 (출생년도, 성별)
     * @param onResultListener 결과 리스너 (메인 스레드) - 0 성공, 1 서버 오류, 2 네트워크 오류, 3 이미 가입됨
     */
    @Override
    public void signUp(@NonNull String uid, VisualUserInfo visualUserInfo, @NonNull OnResultListener onResultListener) {
        Utils.LOGD(TAG, "가입");
        repository.signUp(uid, visualUserInfo, onResultListener);
    }

    /**
     * 시각화 화면 시작
     * - 첫 실행이면 문자 파싱 후 가계부 화면, 이후에는 가계부 화면 출력
     *
     * @param path 가계부 화면의 경로 ("" 이면 첫 화면)
     * @throws AuthException 가입 전에 호출했을 때 발생함
     */
    @Override
    public void startVisual(String path) throws AuthException {
        Utils.LOGD(TAG, "웹 가계부 호출");
        // The screen clears the SyncService when it closes, so the host's one is set again here.
        SyncHolder.getInstance().setSyncService(syncService);
        VisualWebActivity.startActivity(context, path);
    }

    /**
     * 탈퇴 - 인증 정보와 저장된 카드, 거래 내역을 지웁니다.
     *
     * @param callback 완료 콜백 (메인 스레드)
     */
    @Override
    public void signOut(@NonNull Callback<Boolean> callback) {
        repository.signOut(callback);
    }

    /**
     * 거래 수신과 탈퇴를 알려받을 콜백 설정
     */
    @Override
    public void setVisualCallback(VisualCallback visualCallback) {
        repository.setVisualCallback(visualCallback);
    }

    /**
     * 복원 데이터를 주는 호스트의 SyncService 설정 - 첫 파싱 전에 복원합니다.
     */
    @Override
    public void setSyncService(SyncService syncService) {
        this.syncService = syncService;
        SyncHolder.getInstance().setSyncService(syncService);
    }

    /**
     * 앱 알림 사용 여부 설정
     */
    @Override
    public void setAppNoti(boolean isActive) {
        repository.setAppNoti(isActive);
    }

    /**
     * @return 가입 여부
     */
    @Override
    public boolean isJoined() {
        return repository.isJoined();
    }

    /**
     * 서버에 보내지 않은 거래 내역을 전송합니다.
     *
     * @param listener 결과 리스너 (null 가능)
     */
    @Override
    public void syncTransactions(final OnNetworkResultListener listener) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                repository.syncTransactions(listener);
            }
        });
    }
}
