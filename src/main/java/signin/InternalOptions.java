/*
 * Options type accepted by the internal sign-in API and its builder.
 */
package signin;

public final class InternalOptions implements t1.a_2.d_2 {

    @Override
    public final boolean equals(Object object)
    {
        throw null;
    }

    @Override
    public final int hashCode()
    {
        throw null;
    }
}
