/*
 * A compiled, bindable statement that runs as an insert or as an update or delete.
 */
package app.sqlite;

public interface SupportStatement extends StatementBinder {
    int executeUpdateDelete();

    long executeInsert();
}
