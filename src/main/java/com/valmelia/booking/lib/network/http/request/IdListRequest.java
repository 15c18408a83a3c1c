package com.valmelia.booking.lib.network.http.request;

import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.util.List;

/**
 * Names several entities by their server ids. IdListAdapterFactory writes the ids under
 * serializeName, so the fields themselves are not serialized.
 */
public class IdListRequest {
    @CustomJsonRule
    private List<Long> ids;
    @CustomJsonRule
    private String serializeName;

    public IdListRequest(List<Long> ids, String serializeName) {
        this.ids = ids;
        this.serializeName = serializeName;
    }

    public List<Long> getIds() {
        return ids;
    }

    public String getSerializeName() {
        return serializeName;
    }
}
