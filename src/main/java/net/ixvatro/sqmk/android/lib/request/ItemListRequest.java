/*
 * Fetches the item list for one key value with a signed POST and turns the returned list into
 * ItemEntry objects. The constructor can execute the request at once. The reply comes back through
 * ResponseTask on the main looper, which calls parseResult or onFailure, and both can notify the
 * listener. getItems returns the live list, which is cleared at the start of each parse or
 * failure.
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

public class ItemListRequest extends BaseRequest {
    private List items;
    private ItemListListener listener;
    private String value;

    public ItemListRequest(String value, boolean autoExecute, ItemListListener listener) {
        super();
        this.items = new ArrayList();
        this.value = value;
        this.listener = listener;
        // All fields are assigned first, because execute calls buildRequest, which reads value.
        if (autoExecute) {
            this.execute();
        }
    }

    @Override
    protected void buildRequest() {
        HashMap params = new HashMap();
        params.put(ParamKeys.KEY, this.value);
        params.put(ParamKeys.DEVICE_KEY, BaseRequest.getSession().getDeviceKey());
        params.put(ParamKeys.VERSION_CODE, BaseRequest.getSession().getVersionCode());
        params.put(ParamKeys.FLAG, "1");
        params.put(ParamKeys.UUID_KEY, BaseRequest.getSession().getUuidKey());
        // The map goes into post's headers slot with null body params. The values therefore travel
        // as headers and are signed; the body holds only session, locale and signature.
        this.post(Api.buildUrl(Api.BASE_URL, this.buildList(Api.ITEM_LIST), null), null, params);
    }

    @Override
    protected boolean parseResult(JSONObject json) {
        boolean result;
        // A missing list is caught and leaves the list empty, but the listener is still notified
        // and true returned. A malformed element is skipped by the inner catch.
        this.items.clear();
        if (json != null) {
            try {
                JSONArray array = json.getJSONArray(ParamKeys.LIST);
                int index;
                for (index = 0; index < array.length(); ++index) {
                    try {
                        ItemEntry entry = new ItemEntry(this);
                        JSONObject item = array.getJSONObject(index);
                        entry.name = this.getStringField(item, ParamKeys.NAME);
                        entry.kind = this.getStringField(item, ParamKeys.KIND);
                        // Becomes -1 when the number is missing or not an integer.
                        entry.count = this.getInt(item, ParamKeys.NUMBER);
                        entry.detail = this.getStringField(item, ParamKeys.DETAIL);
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
        // The listener hears about a failure only when json is null, meaning an unparsable body or
        // a failed signature check. A failure that comes with a JSON body gets no callback here.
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
