/*
 * Possible outcomes of an update check: up to date, newer release found, check failed.
 */
package belvania.oauther;

public enum VersionResponse {
    LATEST,
    FOUND_NEW,
    UNAVAILABLE;
}
