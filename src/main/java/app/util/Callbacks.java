/*
 * Declares Callbacks as an interface with no members, so implementing it adds no methods.
 */
package app.util;

public interface Callbacks {
}
