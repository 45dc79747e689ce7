/*
 * Groups seven empty final classes that share one empty abstract base; they hold no fields or
 * behavior, so only their type tells them apart.
 */
package app.accessibility;

public interface SpanVariants {
    final class PlainSpanVariant extends SpanVariantBase {}

    final class SimpleSpanVariant extends SpanVariantBase {}

    final class BasicSpanVariant extends SpanVariantBase {}

    final class EmptySpanVariant extends SpanVariantBase {}

    final class MarkerSpanVariant extends SpanVariantBase {}

    final class DefaultSpanVariant extends SpanVariantBase {}

    final class StubSpanVariant extends SpanVariantBase {}

    abstract class SpanVariantBase {}
}
