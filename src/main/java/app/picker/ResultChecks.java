/*
 * The base of a message the picker shows: a literal text (app.picker.TextMessage) or a string
 * resource (app.picker.ResourceMessage).
 */
package app.picker;

public abstract class ResultChecks {
}
