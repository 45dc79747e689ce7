/*
 * Declares no members, so implementing it adds only the type itself.
 */
package signin;

public interface AvatarSelector {}
