/*
 * Enumerates three login platforms: facebook, google and twitter.
 */
package app.types;

public enum LoginPlatform {
    facebook, google, twitter
}
