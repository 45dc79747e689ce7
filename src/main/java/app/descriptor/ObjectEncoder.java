package app.descriptor;

import java.io.IOException;
import java.io.Writer;

/**
 * An encoder that turns objects into a textual form
 */
public interface ObjectEncoder {
    /**
     * Encode the given object into the given writer
     *
     * @param object the object to encode
     * @param writer the writer object
     * @throws IOException if I/O errors occur
     */
    void encode(Object object, Writer writer) throws IOException;

    /**
     * Encode the given object into a textual form
     *
     * @param object the object to encode
     * @return the encoded object
     */
    String toText(Object object);
}
