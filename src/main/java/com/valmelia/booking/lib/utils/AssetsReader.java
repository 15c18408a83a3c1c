/*
 * Loads a JSON array from an app asset and turns it into a list of objects with Gson. readAsset
 * joins the file's lines with no separators, which JSON tolerates. On an IOException it logs and
 * returns whatever it has read so far.
 */
package com.valmelia.booking.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.log.ApplicationLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Singleton
public class AssetsReader {

    private Context context;

    @Inject
    public AssetsReader(Context context) {
        this.context = context;
    }

    public <T> List<T> read(String fileName, Class<T[]> clazz) {
        // An empty string from readAsset, such as for a missing asset, leaves this as an empty,
        // modifiable list.
        List<T> result = new ArrayList<>();
        String json = readAsset(fileName);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new GsonBuilder().create();
            T[] entries = gson.fromJson(json, clazz);
            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
            // remove entries on a non-empty result.
            result = Arrays.asList(entries);
        }
        return result;
    }

    private String readAsset(String fileName) {
        StringBuilder buf = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            String line;
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            ApplicationLog.e(AssetsReader.class.getName(), e.getMessage(), e);
        }
        return buf.toString();
    }
}
