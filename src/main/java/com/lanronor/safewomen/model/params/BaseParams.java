/*
 * Request body that every ApiService call posts, serialized to JSON by Gson: device details, the
 * call's string parameters, a signature and a version string.
 */
package com.lanronor.safewomen.model.params;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * The request envelope every call sends: device, data, sign and rest_version.
 */
public class BaseParams {
    private DeviceParams device;
    private Map<String, String> data;
    private String sign;
    private String rest_version;

    public void setDevice(DeviceParams device) {
        this.device = device;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setRest_version(String rest_version) {
        this.rest_version = rest_version;
    }

    //签名：信封当前内容 JSON 的 MD5
    public String paramsSign() {
        try {
            // Hashes the JSON of whatever is set at this moment, sign included if it is already
            // set, with null fields left out by Gson's defaults. The device part goes through
            // DeviceParams.Writer, so the location saved at signing time is part of the hash.
            byte[] digest = MessageDigest.getInstance("MD5").digest(new Gson().toJson(this).getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits;
            // a digest that starts with byte 0x0a still yields text starting "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
