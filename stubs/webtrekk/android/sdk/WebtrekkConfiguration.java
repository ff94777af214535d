/*
 * Stand-in for the Webtrekk (Mapp Intelligence) Android SDK v5 configuration; the SDK is not served
 * by Maven Central. See Webtrekk.
 */
package webtrekk.android.sdk;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A builder collects track IDs, a domain, a log level, a request interval converted to whole
 * minutes (default 15), three auto-tracking flags that start on, and batch support, which starts
 * off; build copies these into public final fields, keeping the given list reference.
 */
public class WebtrekkConfiguration {

    public final List<String> trackIds;
    public final String trackDomain;
    public final Logger.Level logLevel;
    public final long requestsIntervalMinutes;
    public final boolean autoTracking;
    public final boolean fragmentsAutoTracking;
    public final boolean activityAutoTracking;
    public final boolean batchSupport;

    private WebtrekkConfiguration(Builder builder) {
        trackIds = builder.trackIds;
        trackDomain = builder.trackDomain;
        logLevel = builder.logLevel;
        requestsIntervalMinutes = builder.requestsIntervalMinutes;
        autoTracking = builder.autoTracking;
        fragmentsAutoTracking = builder.fragmentsAutoTracking;
        activityAutoTracking = builder.activityAutoTracking;
        batchSupport = builder.batchSupport;
    }

    public static class Builder {

        private final List<String> trackIds;
        private final String trackDomain;
        private Logger.Level logLevel;
        private long requestsIntervalMinutes = 15;
        private boolean autoTracking = true;
        private boolean fragmentsAutoTracking = true;
        private boolean activityAutoTracking = true;
        private boolean batchSupport;

        public Builder(List<String> trackIds, String trackDomain) {
            this.trackIds = trackIds;
            this.trackDomain = trackDomain;
        }

        public Builder setLogLevel(Logger.Level logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setRequestsInterval(TimeUnit timeUnit, long interval) {
            this.requestsIntervalMinutes = timeUnit.toMinutes(interval);
            return this;
        }

        public Builder disableAutoTracking() {
            this.autoTracking = false;
            return this;
        }

        public Builder disableFragmentsAutoTracking() {
            this.fragmentsAutoTracking = false;
            return this;
        }

        public Builder disableActivityAutoTracking() {
            this.activityAutoTracking = false;
            return this;
        }

        public Builder setBatchSupport(boolean batchSupport) {
            this.batchSupport = batchSupport;
            return this;
        }

        public WebtrekkConfiguration build() {
            return new WebtrekkConfiguration(this);
        }
    }
}
