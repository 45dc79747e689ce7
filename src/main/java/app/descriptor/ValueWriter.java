package app.descriptor;

import java.io.IOException;

/**
 * An interface for handling output of individual values.
 */
public interface ValueWriter {
    /**
     * Writes an object value
     *
     * @param field  the field
     * @param object the object
     * @return this writer
     * @throws IOException if I/O error occur
     */
    ValueWriter writeObject(FieldDescriptor field, Object object) throws IOException;

    /**
     * Writes a boolean value
     *
     * @param field the field
     * @param value the value
     * @return this writer
     * @throws IOException if I/O error occur
     */
    ValueWriter writeBoolean(FieldDescriptor field, boolean value) throws IOException;

    /**
     * Writes an integer value
     *
     * @param field the field
     * @param value the value
     * @return this writer
     * @throws IOException if I/O error occur
     */
    ValueWriter writeInt(FieldDescriptor field, int value) throws IOException;

    /**
     * Writes a long value
     *
     * @param field the field
     * @param value the value
     * @return this writer
     * @throws IOException if I/O error occur
     */
    ValueWriter writeLong(FieldDescriptor field, long value) throws IOException;
}
