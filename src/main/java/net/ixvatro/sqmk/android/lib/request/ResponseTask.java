/*
 * Main-looper step for a received response. It maps the result code, rejects a signed response
 * that fails verification, and otherwise calls parseResult, following with checkResult on true and
 * onFailure on false.
 */
package net.ixvatro.sqmk.android.lib.request;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

class ResponseTask implements Runnable {
	public HttpResponse response;
	public String rawBody;
	public JSONObject json;
	final BaseRequest owner;

	ResponseTask(BaseRequest request) {
		super();
		this.owner = request;
	}

	@Override
	public void run() {
		this.owner.parseResponse(this.json);
		if(this.owner.listener != null) {
			this.owner.success = false;
		}

		// A failed check overrides any success and calls onFailure with null.
		if(!this.owner.verifyResponse(this.rawBody, this.response)) {
			this.owner.success = false;
			this.owner.resultCode = 9;
			this.owner.errorMessage = "不正な戻り値です";
			this.owner.onFailure(null);
		}
		else if(this.owner.parseResult(this.json)) {
			this.owner.checkResult(this.json);
		}
		else {
			this.owner.onFailure(this.json);
		}
	}
}
