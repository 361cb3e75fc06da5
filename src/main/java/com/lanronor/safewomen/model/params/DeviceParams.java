/*
 * Device part of the request envelope, written by a custom Gson serializer. @JsonAdapter makes
 * Gson use Writer wherever a DeviceParams is serialized, including inside BaseParams. Writer emits
 * the token passed to setToken, plus the latitude and longitude saved in SharedPreferencesUtil.
 * Those coordinates are read at serialization time rather than stored in the object.
 */
package com.lanronor.safewomen.model.params;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;

/**
 * The device part of the envelope: the user's token and the last location fix saved, read when the
 * envelope is sent.
 */
@JsonAdapter(DeviceParams.Writer.class)
public class DeviceParams {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    static class Writer implements JsonSerializer<DeviceParams> {
        @Override
        public JsonElement serialize(DeviceParams src, Type type, JsonSerializationContext context) {
            JsonObject device = new JsonObject();
            device.addProperty("token", src.token);
            // Both coordinates are strings, and they are null when no location has been saved.
            device.addProperty("latitude", SharedPreferencesUtil.getInstance().getLatitude());
            device.addProperty("longitude", SharedPreferencesUtil.getInstance().getLongtude());
            return device;
        }
    }
}
