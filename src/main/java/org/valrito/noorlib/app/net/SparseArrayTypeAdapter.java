/*
 * Gson adapter for SparseArray that only round-trips JSON null: writing a null map emits a JSON
 * null and reading a JSON null yields null.
 */
package org.valrito.noorlib.app.net;

import android.util.SparseArray;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SparseArrayTypeAdapter<T> extends TypeAdapter<SparseArray<T>> {

    // Only null values are supported; anything else fails
    @Override
    public void write(JsonWriter output, SparseArray<T> map) throws IOException {

        if (map != null) {
            throw new NullPointerException();
        }
        output.nullValue();
    }

    @Override
    public SparseArray<T> read(JsonReader input) throws IOException {
        // peek inspects the next token without consuming it, so an object, array or value throws
        // here, while nextNull then consumes the null token so the reader moves past it.
        if (input.peek() != JsonToken.NULL) {
            throw new NullPointerException();
        }
        input.nextNull();
        return null;
    }
}
