package fonts;

/**
 * Receives the outcome of a typeface request: a typeface, or a null one with a non-zero code.
 */
interface FontCallback {
    /**
     * Check the result's code before using its typeface, which may be null.
     */
    void onTypefaceResult(TypefaceLoader.TypefaceResult typefaceResult);
}
