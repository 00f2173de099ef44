package net.ixvatro.sqmk.android.lib.manager;

/**
 * 요청 결과 콜백 인터페이스
 *
 */
public interface CampaignListener
{

    /**
     * Result kinds passed to onReceived as type. Code compares them only for equality, not by
     * their numeric order.
     */
    static final int TYPE_TAB = 1;
    static final int TYPE_HEAD = 3;
    static final int TYPE_DETAIL = 2;

    /**
     * 요청 결과 콜백
     * @param s 요청 실행한 매니저 
     * @param type 결과 유형 
     * @param m 요청 결과
     * @param e 발생된 예외 오브젝트
     */
    void onReceived(AppCampaignManager s, int type, RequestRunner m, Exception e);

}
