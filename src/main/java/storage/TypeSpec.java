/*
 * A Tape ObjectQueue converter. toStream writes Nson's JSON of the value as UTF-8 bytes, and from
 * parses such bytes back into the class given at construction, so writer and reader must use the
 * same type.
 */
package storage;

import com.fendabex.drariria.util.Nson;
import com.squareup.tape2.ObjectQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Turns queue records into objects of one class and back, as UTF-8 JSON of the object's fields.
 */
public class TypeSpec<T> implements ObjectQueue.Converter<T> {

    private final Class<T> type;

    public TypeSpec(Class<T> type) {
        this.type = type;
    }

    @Override
    public T from(byte[] source) throws IOException {
        try {
            // Any runtime failure while parsing, such as malformed JSON, is rethrown as the
            // IOException the converter contract declares.
            return Nson.fromJson(new String(source, StandardCharsets.UTF_8), type);
        } catch (RuntimeException e) {
            throw new IOException("unreadable queue record", e);
        }
    }

    @Override
    public void toStream(T value, OutputStream sink) throws IOException {
        sink.write(Nson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }
}
