/*
 * Converts values for Google data transport and task APIs, with the int kind fixed at construction
 * deciding what each method does. When kind is 5, apply turns a CrashlyticsReport into UTF-8 JSON
 * bytes. For any other kind, apply treats its input as a MessagingClientEventExtension and writes
 * it into a byte array with the protobuf encoder. then ignores its task and returns a fixed
 * Integer chosen only by kind. accept does nothing, so using this as a Sentry consumer has no
 * effect.
 */
package app.telemetry;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.google.firebase.messaging.ProtoEncoderDoNotUse;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import io.sentry.util.HintUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Shared callback for several library interfaces; {@code kind} selects the behaviour.
 */
public final class ReportEncoder implements Transformer,
        Continuation, HintUtils.SentryConsumer {
    /**
     * Read on every call: apply checks only for 5, then checks only for 6, and any other value
     * takes the default branch.
     */
    public final int kind;

    /**
     * kind picks the branch in apply and then.
     */
    public ReportEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 5:
                CrashlyticsReport crashlyticsReport = (CrashlyticsReport) obj;
                CrashlyticsReportJsonTransform dataTransportCrashlyticsReportSender = DataTransportCrashlyticsReportSender.TRANSFORM;
                // The report is encoded to a JSON String first, then converted to bytes with the
                // UTF-8 charset.
                return CrashlyticsReportJsonTransform.CRASHLYTICS_REPORT_JSON_ENCODER.encode(crashlyticsReport).getBytes(Charset.forName("UTF-8"));
            default:
                MessagingClientEventExtension messagingClientEventExtension = (MessagingClientEventExtension) obj;
                // Calling getClass on a null reference throws NullPointerException, so a null
                // event stops here before any encoding.
                messagingClientEventExtension.getClass();
                ProtobufEncoder protobufEncoder = ProtoEncoderDoNotUse.ENCODER;
                protobufEncoder.getClass();
                // The stream grows as the encoder writes, and its contents become the returned
                // array.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    protobufEncoder.encode(messagingClientEventExtension, byteArrayOutputStream);
                } catch (IOException e) {
                }
                return byteArrayOutputStream.toByteArray();
        }
    }

    @Override
    public Object then(Task task) {
        // The task argument is never read; kind 6 yields 403 and every other kind yields -1, boxed
        // as an Integer.
        switch (this.kind) {
            case 6:
                return 403;
            default:
                return -1;
        }
    }

    @Override
    public void accept(Object obj) {}
}
