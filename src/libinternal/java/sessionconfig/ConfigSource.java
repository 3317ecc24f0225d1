/*
 * Settings source made of three nullable getters and a refresh that takes a continuation.
 */
package sessionconfig;

public interface ConfigSource {
    Boolean getSessionsEnabled();

    x7.a_2 getSessionRestartTimeout();

    Double getSamplingRate();

    Object refresh(f7.c_2 continuation);
}
