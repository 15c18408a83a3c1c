/*
 * Paging and sorting parameters for a list query: start index, count, sort field, sort direction
 * and a timestamp filter, defaulting to 0, 100, id, asc and 0. Extra key-value parameters go into
 * a lazily created map marked with CustomJsonRule. Other request types build on it, for example
 * EverythingRequest, which holds several of these.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.util.HashMap;
import java.util.Map;

public class WsRequest extends EndpointDependentRequest{



    @SerializedName("startIndex")
    private int startIndex = 0;
    @SerializedName("count")
    private int count = 100;
    @SerializedName("sortField")
    private String sortField = "id";
    @SerializedName("sortDir")
    private String sortDir = "asc";
    @SerializedName("dataNewerThanTimestamp")
    private long dataNewerThanTimestamp = 0;

    /**
     * Stays null until the first addAdditionalParam call, so getAdditionalParams returns null for
     * a request without extras and callers must allow for that.
     */
    @CustomJsonRule
    private Map<String, String> additionalParams;

    public WsRequest() {
    }

    public WsRequest(int startIndex,int count, String sortField, String sortDir) {
        this.startIndex = startIndex;
        this.count = count;
        this.sortField = sortField;
        this.sortDir = sortDir;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public void setSortDir(String sortDir) {
        this.sortDir = sortDir;
    }

    public void setDataNewerThanTimestamp(long dataNewerThanTimestamp) {
        this.dataNewerThanTimestamp = dataNewerThanTimestamp;
    }

    public Map<String, String> getAdditionalParams() {
        return additionalParams;
    }

    /**
     * A repeated key replaces the earlier value, because HashMap.put overwrites; adding
     * includeReferences twice keeps only the last value.
     */
    public void addAdditionalParam(String key, String value) {
        if (additionalParams == null) {
            additionalParams = new HashMap<String, String>();
        }

        additionalParams.put(key, value);
    }
}
