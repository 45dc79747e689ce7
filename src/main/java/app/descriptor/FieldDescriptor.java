package app.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

    public static Builder builder(String name) {
        return new Builder(name);
    }

    /**
     * Returns a descriptor with the given name and no properties
     *
     * @param name the name
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    /**
     * The name of this field
     */
    private final String name;

    /**
     * The property annotations if any
     */
    private final Map<Class<?>, Object> properties;

    /**
     * CTOR
     *
     * @param name       the name
     * @param properties the properties map
     */
    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Returns the name for this descriptor.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the property for the given class, or null if no such property has been set.
     */
    @SuppressWarnings("unchecked")
    public <T extends Annotation> T getProperty(Class<T> clazz) {
        return (T) properties.get(clazz);
    }

    @Override
    public String toString() {
        return "FieldDescriptor{" +
                "name=" + name +
                ", properties=" + properties.values() +
                '}';
    }

    public static final class Builder {

        private final String name;

        private Map<Class<?>, Object> properties = null;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            Map<Class<?>, Object> properties;
            if (this.properties == null) {
                properties = Collections.emptyMap();
            } else {
                properties = Collections.unmodifiableMap(new HashMap<>(this.properties));
            }
            return new FieldDescriptor(name, properties);
        }

        public <T extends Annotation> Builder addProperty(T property) {

            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put(property.annotationType(), property);
            return this;
        }

    }

    /**
     * Two descriptors are equal when name and properties are equal
     *
     * @param o the other object
     * @return true if equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor other = (FieldDescriptor) o;
        if (!name.equals(other.name) || !properties.equals(other.properties)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the hashes of name and properties
     *
     * @return the hashcode
     */
    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }
}
