/*
 * Stand-in for the Webtrekk (Mapp Intelligence) Android SDK v5 logger levels; the SDK is not served
 * by Maven Central. See Webtrekk.
 */
package webtrekk.android.sdk;

public interface Logger {

    enum Level {
        BASIC
    }
}
