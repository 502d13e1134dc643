/*
 * A Gson factory that looks up getValue and a static fromInteger(int) by reflection, once per enum
 * type, and builds an adapter around the pair. Returning null tells Gson to fall back to its
 * default adapter, so non-enum types and enums lacking either method keep Gson's usual name-based
 * handling. Nulls pass through in both directions.
 */
package com.gallaria.cisframework.utility;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Enums that carry an int (getValue) and convert back from it (static fromInteger) travel as that
 * int. Other types are left to Gson.
 */
public class EnumTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!rawType.isEnum()) {
            return null;
        }
        final Method getValue;
        final Method fromInteger;
        try {
            // getMethod finds only public methods, so an enum whose getValue or fromInteger is not
            // public keeps Gson's default handling.
            getValue = rawType.getMethod("getValue");
            fromInteger = rawType.getMethod("fromInteger", int.class);
        } catch (NoSuchMethodException e) {
            return null;
        }

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                try {
                    // A getValue declared to return int comes back boxed from invoke; any other
                    // return type throws ClassCastException here.
                    out.value((Integer) getValue.invoke(value));
                } catch (ReflectiveOperationException e) {
                    // Reflection failures are rethrown as IOException, so Gson reports them as a
                    // failure of the write.
                    throw new IOException(e);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public T read(JsonReader in) throws IOException {
                // A JSON null is consumed, so the reader stays aligned, and it reads as a null
                // enum.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                try {
                    // fromInteger is static, hence the null receiver. Example: the number 2
                    // becomes fromInteger(2), and whatever that returns for an unknown value, null
                    // included, is passed through unchecked.
                    return (T) fromInteger.invoke(null, in.nextInt());
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
            }
        };
    }
}
