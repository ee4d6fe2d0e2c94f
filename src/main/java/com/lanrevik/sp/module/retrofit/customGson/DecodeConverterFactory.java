/*
 * Retrofit converter factory that parses every response body with Gson into the declared return
 * type, whatever that type is. A custom deserializer handles fields of fastjson's JSONObject type:
 * the JSON subtree is written back to text and parsed by fastjson.
 */
package com.lanrevik.sp.module.retrofit.customGson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把响应体解析成接口声明的类型（fastjson 的 JSONObject 交给 fastjson）
 */
public class DecodeConverterFactory extends Converter.Factory {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JsonDeserializer<JSONObject>() {
                @Override
                public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    // Values that are not objects, such as an array or a JSON null, become null
                    // instead of failing.
                    return json.isJsonObject() ? JSON.parseObject(json.toString()) : null;
                }
            })
            .create();

    public static DecodeConverterFactory create() {
        return new DecodeConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // charStream decodes with the body's declared charset, falling back to UTF-8.
                    return gson.fromJson(value.charStream(), type);
                } finally {
                    // Closing in finally releases the response even when parsing throws.
                    value.close();
                }
            }
        };
    }
}
