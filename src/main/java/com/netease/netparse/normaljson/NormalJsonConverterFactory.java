package com.netease.netparse.normaljson;

import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ConvertException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a response body as JSON and hands it on as the type the service method declares: a
 * ResponseEntity (or subclass, made with its no-argument constructor), a JSONObject or a String.
 * A ResponseEntity answer whose resCode isn't 0 ends as a ConvertException carrying it (ResponseError.code).
 */
public class NormalJsonConverterFactory extends Converter.Factory {

    public static NormalJsonConverterFactory create() {
        return new NormalJsonConverterFactory();
    }

    /** A String @Body is sent as it is (the JSON texts the service methods take). */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type != String.class) {
            return null;
        }
        return new Converter<String, RequestBody>() {
            @Override
            public RequestBody convert(String value) {
                return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), value);
            }
        };
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (raw == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody body) throws IOException {
                    try {
                        return body.string();
                    } finally {
                        body.close();
                    }
                }
            };
        }
        if (raw != JSONObject.class && !ResponseEntity.class.isAssignableFrom(raw)) {
            return null;
        }
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                JSONObject json;
                String content;
                try {
                    content = body.string();
                    json = new JSONObject(content);
                } catch (JSONException e) {
                    throw new IOException("not a JSON answer", e);
                } finally {
                    body.close();
                }
                if (raw == JSONObject.class) {
                    return json;
                }
                try {
                    ResponseEntity entity = (ResponseEntity) raw.newInstance();
                    entity.setJson(json);
                    entity.setContent(content);
                    if (json.optInt("resCode") != 0) {
                        throw ConvertException.of(entity);
                    }
                    return entity;
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IOException("cannot make " + raw.getName(), e);
                }
            }
        };
    }
}
