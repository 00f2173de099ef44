/*
 * Holds an executed request together with its owning manager and the class it was registered
 * under. getRequestOfType hands the request back only for that exact class, and execute reports
 * every failure as a RequestException.
 */
package net.ixvatro.sqmk.android.lib.manager;

import net.ixvatro.sqmk.android.lib.request.BaseRequest;
import net.ixvatro.sqmk.android.lib.request.RequestException;

/**
 * 실행된 요청 정보 클래스
 *
 */
public class RequestRunner
{

    final CampaignBase manager;
    BaseRequest request;

    private Class requestType;

    RequestRunner(CampaignBase m, BaseRequest r, Class c) {
        this.manager = m;
        this.request = r;
        this.requestType = c;
    }

    BaseRequest getRequestOfType(Class c) {
        // Uses exact class equality, so a subclass or any other class gives null, which the
        // campaign manager's list getters turn into an empty list.
        return this.requestType.equals( c) ? this.request : null;
    }

    /**
     * 요청을 실행한다.
     */
    void execute() throws RequestException {
    	try { this.request.execute(); }
    	catch (RequestException re) { throw re; }
    	catch (Exception e) {
    		// Other exceptions are wrapped with the original kept as the cause, so callers need to
    		// catch only one type.
    		RequestException re = new RequestException( null);
    		re.initCause( e);
    		throw re;
    	}
    }

}
