package com.google.firebase.crashlytics.internal.model.serialization;

import com.google.firebase.encoders.DataEncoder;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Writer;

/** Stand-in for Crashlytics' report JSON transform, a service that is not rebuilt here: Gson's JSON. */
public class CrashlyticsReportJsonTransform {
    public static final DataEncoder CRASHLYTICS_REPORT_JSON_ENCODER = new DataEncoder() {
        @Override
        public void encode(Object value, Writer writer) throws IOException {
            writer.write(encode(value));
        }

        @Override
        public String encode(Object value) {
            return new Gson().toJson(value);
        }
    };
}
