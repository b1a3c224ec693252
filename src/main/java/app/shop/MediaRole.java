/*
 * Lists the roles a media link can play.
 */
package app.shop;

public enum MediaRole {
    Main,
    ScreenShot,
    Trailer
}
