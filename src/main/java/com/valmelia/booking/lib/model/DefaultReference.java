package com.valmelia.booking.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The reference a reference type fills in by default; its JSON matches a Reference's value key.
 */
public class DefaultReference implements Serializable {

    static final long serialVersionUID = 1L;

    @SerializedName("refname")
    private String name;

    public String getName() {
        return name;
    }
}
