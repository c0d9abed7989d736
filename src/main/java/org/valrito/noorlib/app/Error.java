/*
 * Maps a thrown exception to one of a fixed set of error kinds, and an error kind to a localized
 * message. fromException walks the constants in declaration order and matches on the exact runtime
 * class. getMessage looks strings up through NoorlibApp.appContext, so it only works after the
 * application's onCreate has run.
 */
package org.valrito.noorlib.app;

import android.database.sqlite.SQLiteCantOpenDatabaseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;

import org.valrito.io.FullStorageException;
import org.valrito.noorlib.R;

/**
 * All available errors.
 */
public enum Error {

    NO_ERROR,
    UNKNOWN_ERROR(Exception.class),
    FILE_NOT_FOUND(FileNotFoundException.class),
    ILLEGAL_URI(MalformedURLException.class),
    INTERRUPTED(ClosedByInterruptException.class),
    ILLEGAL_ACCESS(IllegalAccessException.class, SecurityException.class),
    TIME_OUT(SocketException.class, SocketTimeoutException.class),
    UNKNOWN_HOST(UnknownHostException.class),
    FULL_STORAGE(FullStorageException.class),
    IO_READ_WRITE_ERROR(IOException.class),
    DATABASE_CAN_NOT_BE_OPEN(SQLiteCantOpenDatabaseException.class);

    private Class<? extends Throwable>[] exceptions;

    /**
     * Each constant keeps the classes it stands for; NO_ERROR passes none and gets an empty array,
     * so fromException never returns it.
     */
    Error(Class<? extends Throwable> ... exceptions) {
        this.exceptions = exceptions;
    }

    /**
     * Compares classes with equals, so subclasses are not matched: FileNotFoundException gives
     * FILE_NOT_FOUND, but EOFException, a subclass of IOException, gives UNKNOWN_ERROR. e must not
     * be null, since its class is read.
     */
    public static Error fromException(Throwable e) {
        for (Error error: values()) {
            Class<? extends Throwable>[] exceptions = error.exceptions;
            if (exceptions != null) {
                for (Class<? extends Throwable> exceptionClass: exceptions) {
                    if (exceptionClass.equals(e.getClass()))
                        return error;
                }
            }
        }

        return UNKNOWN_ERROR;
    }

    /**
     * Only five kinds have a message; every other kind keeps messageId at 0 and returns an empty
     * string. Resource ids are positive, which is what the check relies on.
     */
    public String getMessage() {
        int messageId = 0;
        switch (this) {
            case ILLEGAL_URI:
                messageId = R.string.message_illegal_uri;
                break;
            case FILE_NOT_FOUND:
                messageId = R.string.message_file_not_found;
                break;
            case TIME_OUT:
                messageId = R.string.message_connection_time_out;
                break;
            case UNKNOWN_HOST:
                messageId = R.string.message_network_unavailable;
                break;
            case UNKNOWN_ERROR:
                messageId = R.string.message_unkown_error;
                break;
        }

        return messageId > 0 ? NoorlibApp.appContext.getString(messageId) : "";
    }
}
