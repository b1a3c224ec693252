/*
 * Key and value strings, empty by default, printed joined by a space.
 */
package app.book;

public class KeyValuePair {

    public String key = "";
    public String value = "";

    @Override
    public String toString() {
        return key + " " + value;
    }
}
