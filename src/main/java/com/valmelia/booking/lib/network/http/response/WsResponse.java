package com.valmelia.booking.lib.network.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope of every server reply: the success flag, a message, one page of data with its paging
 * values, and an optional warning.
 */
public class WsResponse<T> {

    @SerializedName("successful")
    private boolean successful;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private List<T> data;
    @SerializedName("totalRecords")
    private long totalRecords;
    @SerializedName("startIndex")
    private long startIndex;
    @SerializedName("warning")
    private Warning warning;

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    /**
     * The first data element, or null when there is none.
     */
    public T getFirst() {
        return data == null || data.isEmpty() ? null : data.get(0);
    }

    public void setTotalRecords(long totalRecords) {
        this.totalRecords = totalRecords;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public Warning getWarning() {
        return warning;
    }
}
