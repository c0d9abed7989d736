package com.google.firebase.messaging;

import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

/** Stand-in for Firebase Messaging's proto encoder, a service that is not rebuilt here: event reports encode empty. */
public final class ProtoEncoderDoNotUse {
    public static final ProtobufEncoder ENCODER = ProtobufEncoder.builder()
            .registerEncoder(MessagingClientEventExtension.class, (com.google.firebase.encoders.ObjectEncoder<MessagingClientEventExtension>) (event, context) -> {
            })
            .build();

    private ProtoEncoderDoNotUse() {
    }
}
