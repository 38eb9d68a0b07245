/*
 * Enumerates one loading phase, three separate error outcomes and a success outcome.
 */
package app.loading;

public enum LoadState {
    LOADING_MINIAPP_SETTINGS,
    INTERNET_ERROR,
    DEFAULT_ERROR,
    NOT_AVAILABLE_ERROR,
    SUCCESS
}
