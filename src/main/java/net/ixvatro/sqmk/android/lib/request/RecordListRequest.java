/*
 * Fetches the records for a numeric id with an unsigned GET, so responses skip signature
 * verification. The constructor may execute immediately. ResponseTask later calls parseResult,
 * which fills RecordEntry objects and notifies the listener, or onFailure, which clears the list.
 * getItems returns that same list object.
 */
package net.ixvatro.sqmk.android.lib.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixvatro.sqmk.android.lib.constant.api.Api;
import net.ixvatro.sqmk.android.lib.constant.api.ParamKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListRequest extends BaseRequest {
    private int id;
    private List items;
    private RecordListListener listener;

    /**
     * Fields are set before execute because buildRequest reads id.
     */
    public RecordListRequest(int id, boolean autoExecute, RecordListListener listener) {
        super();
        this.items = new ArrayList();
        this.id = id;
        this.listener = listener;
        if (autoExecute) {
            this.execute();
        }
    }

    @Override
    protected void buildRequest() {
        // Device values without the Android id hash or UUID, plus the id in decimal and a fixed
        // mode. All of them are built into the URL by Api.buildUrl.
        HashMap params = BaseRequest.commonParams(false);
        params.put(ParamKeys.ID, String.valueOf(this.id));
        params.put(ParamKeys.MODE, ParamKeys.MODE_VALUE);
        // No extra params or headers, so send adds only session, locale and the version query
        // fragment.
        this.get(Api.buildUrl(Api.BASE_URL, this.buildList(Api.RECORD_LIST), params), null, null);
    }

    @Override
    protected boolean parseResult(JSONObject json) {
        boolean result;
        // A missing list still returns true and notifies the listener, with an empty list. A bad
        // element is skipped without stopping the loop.
        this.items.clear();
        if (json != null) {
            try {
                JSONArray array = json.getJSONArray(ParamKeys.LIST);
                int index;
                for (index = 0; index < array.length(); ++index) {
                    try {
                        RecordEntry entry = new RecordEntry(this);
                        JSONObject item = array.getJSONObject(index);
                        entry.name = this.getStringField(item, ParamKeys.NAME);
                        entry.code = this.getStringField(item, ParamKeys.CODE);
                        // type, count and rank become -1 for missing or non-integer values.
                        entry.type = this.getInt(item, ParamKeys.NUMBER);
                        entry.count = this.getInt(item, ParamKeys.COUNT);
                        entry.rank = this.getInt(item, ParamKeys.RANK);
                        // Dates are parsed by getDate and are null if missing or not in its
                        // pattern.
                        entry.startDate = this.getDate(item, ParamKeys.START_DATE);
                        entry.endDate = this.getDate(item, ParamKeys.END_DATE);
                        entry.title = this.getStringField(item, ParamKeys.TITLE);
                        entry.description = this.getStringField(item, ParamKeys.DESCRIPTION);
                        entry.url = this.getStringField(item, ParamKeys.URL);
                        this.items.add(entry);
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
            }
            if (this.listener != null) {
                this.listener.onComplete(this);
            }
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected void onFailure(JSONObject json) {
        // Only a null json, from an unparsable body or failed verification, triggers the listener
        // here.
        this.items.clear();
        if (this.listener != null) {
            if (json == null) {
                this.listener.onComplete(this);
            }
        }

    }

    public List getItems() {
        return this.items;
    }
}
