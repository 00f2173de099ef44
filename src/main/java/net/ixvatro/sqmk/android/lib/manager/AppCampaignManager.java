package net.ixvatro.sqmk.android.lib.manager;

import java.util.ArrayList;
import java.util.List;

import net.ixvatro.sqmk.android.lib.IXVATROApplication;
import net.ixvatro.sqmk.android.lib.request.ItemListListener;
import net.ixvatro.sqmk.android.lib.request.ItemListRequest;
import net.ixvatro.sqmk.android.lib.request.NamedListListener;
import net.ixvatro.sqmk.android.lib.request.NamedListRequest;
import net.ixvatro.sqmk.android.lib.request.RecordListListener;
import net.ixvatro.sqmk.android.lib.request.RecordListRequest;
import net.ixvatro.sqmk.android.lib.request.RequestException;

/**
 * 캠페인 요청 매니저 클래스
 *
 */
public class AppCampaignManager
    extends CampaignBase
    implements ItemListListener, RecordListListener, NamedListListener
{

    /**
     * Holds only the listener of the most recent fetch call. A second fetch made before the first
     * result arrives replaces it, so the earlier result also goes to the new listener.
     */
    private CampaignListener listener;

    /**
     * Does nothing when no listener is set, so a fetch with a null listener runs silently.
     */
    private void notifyListener(int type, RequestRunner manager,
            Exception error)
    {
        if (this.listener != null) {
            this.listener.onReceived( this, type, manager, error);
        }
    }

    /**
     * 캠페인 정보를 서버에서 로드한다.
     * @param type 로드할 캠페인 타입 
     * @param l 취득 콜백 리스너
     */
    public void fetchCampaign(int type, CampaignListener l) {
        // The listener is stored before the request runs, so an early failure can still be
        // reported to it.
        this.listener = l;
        try {
            RequestRunner manager = new RequestRunner(
                this, new RecordListRequest( type, false, this),
                RecordListRequest.class
            );
            // RequestRunner.execute turns every failure into a RequestException, so this catch
            // covers all errors from the request.
            manager.execute();
        }
        catch (RequestException e) {
            IXVATROApplication.logError( this, e);
            // On failure the runner passed is null, so listeners must check the exception before
            // calling the result getters.
            this.notifyListener( CampaignListener.TYPE_HEAD, null, e);
        }
    }

    /**
     * 캠페인 정보를 서버에서 로드한다.
     * @param parentType 로드할 캠페인 상위 타입 
     * @param type 로드할 캠페인 타입 
     * @param l 취득 콜백 리스너
     */
    public void fetchCampaignPair(String parentType, String type, CampaignListener l) {
        this.listener = l;
        try {
            RequestRunner manager = new RequestRunner(
                this, new NamedListRequest( parentType, type, false, this),
                NamedListRequest.class
            );
            manager.execute();
        }
        catch (RequestException e) {
            IXVATROApplication.logError( this, e);
            // Failures here use TYPE_TAB, the same type that onNamedList reports on success.
            this.notifyListener( CampaignListener.TYPE_TAB, null, e);
        }
    }

    /**
     * 캠페인 상세 정보를 서버에서 로드한다.
     * @param key 로드할 캠페인 키 
     * @param l 취득 콜백 리스너
     */
    public void fetchCampaignByKey(String key, CampaignListener l) {
        this.listener = l;
        try {
            RequestRunner manager = new RequestRunner(
                this, new ItemListRequest( key, false, this),
                NamedListRequest.class
            );
            manager.execute();
        }
        catch (RequestException e) {
            IXVATROApplication.logError( this, e);
            this.notifyListener( CampaignListener.TYPE_DETAIL, null, e);
        }
    }

    @Override
    public void onItemList(ItemListRequest request) {
        // Wraps the finished request in a runner tagged ItemListRequest.class; only
        // getDetailResponse and getDetailItems will find it.
        this.notifyListener( CampaignListener.TYPE_DETAIL,
            new RequestRunner( this, request, ItemListRequest.class),
            request.getListener()
        );
    }

    @Override
    public void onRecordList(RecordListRequest request) {
        // Tagged RecordListRequest.class, so only getHeaderResponse and getHeaderItems will find
        // it.
        this.notifyListener( CampaignListener.TYPE_HEAD,
            new RequestRunner( this, request, RecordListRequest.class),
            request.getListener()
        );
    }

    @Override
    public void onNamedList(NamedListRequest request) {
        // Tagged NamedListRequest.class, so only getListResponse and getListItems will find it.
        this.notifyListener( CampaignListener.TYPE_TAB,
            new RequestRunner( this, request, NamedListRequest.class),
            request.getListener()
        );
    }

    /**
     * 캠페인 정보로 리퀘스트를 반환한다. 
     * @param manager 이전 리퀘스트 실행 결과
     * @return 리퀘스트 오브젝트
     */
    public NamedListRequest getListResponse(RequestRunner manager) {
        // Returns null unless the runner was tagged NamedListRequest.class. A null runner throws
        // NullPointerException.
        return (NamedListRequest) manager.getRequestOfType( NamedListRequest.class);
    }

    /**
     * 캠페인 정보로 리퀘스트를 리스트로 반환한다. 
     * @param manager 이전 리퀘스트 실행 결과
     * @return 리스트
     */
    public List getListItems(RequestRunner manager) {
        // When the runner holds another request type, this returns a new empty list, never null.
        NamedListRequest request = this.getListResponse( manager);
        if (request == null) {
            return new ArrayList();
        }
        return request.loadBrkSession();
    }

    /**
     * 캠페인 정보로 리퀘스트를 반환한다. 
     * @param manager 이전 리퀘스트 실행 결과
     * @return 리퀘스트 오브젝트
     */
    public ItemListRequest getDetailResponse(RequestRunner manager) {
        return (ItemListRequest) manager.getRequestOfType( ItemListRequest.class);
    }

    /**
     * 캠페인 정보로 리퀘스트를 리스트로 반환한다. 
     * @param manager 이전 리퀘스트 실행 결과
     * @return 리스트
     */
    public List getDetailItems(RequestRunner manager) {
        // Returns an empty list rather than null when the runner holds no ItemListRequest.
        ItemListRequest request = this.getDetailResponse( manager);
        if (request == null) {
            return new ArrayList();
        }
        return request.loadBrkSession();
    }

    /**
     * 캠페인 정보로 리퀘스트를 반환한다. 
     * @param manager 이전 리퀘스트 실행 결과
     * @return 리퀘스트 오브젝트
     */
    public RecordListRequest getHeaderResponse(RequestRunner manager) {
        return (RecordListRequest) manager.getRequestOfType( RecordListRequest.class);
    }

    /**
     * 캠페인 정보로 리퀘스트를 리스트로 반환한다. 
     * @param manager 이전 리퀘스트 실행 결과
     * @return 리스트
     */
    public List getHeaderItems(RequestRunner manager) {
        // Returns an empty list rather than null when the runner holds no RecordListRequest.
        RecordListRequest request = this.getHeaderResponse( manager);
        if (request == null) {
            return new ArrayList();
        }
        return request.loadBrkSession();
    }

}
