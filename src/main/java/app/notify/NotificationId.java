/*
 * Fixed integer IDs, one per kind of notification; posting again under an ID replaces that
 * notification.
 */
package app.notify;

public enum NotificationId {
  DOWNLOAD(22990501),
  NEW_MESSAGES(22990502),
  NEW_BOOKS(22990503),
  PLAYER(22990504),
  APP_UPDATE(22990505);
  private final int id;

  NotificationId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
