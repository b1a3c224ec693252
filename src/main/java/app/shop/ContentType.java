/*
 * Lists the content kinds by position; the position is the numeric index used elsewhere for icons
 * and lookup.
 */
package app.shop;

public enum ContentType {
    Unknown, Book, Lecture, TrainingCourse, RadioAndTVProgram, Reserved, Journal,
    Movie, Music, Image, Live;

    public static ContentType fromIndex(int index) {
        ContentType[] values = ContentType.values();

        // Zero, negative and too-large indexes all map to Unknown.
        return index > 0 && index < values.length
                ? values[index] : Unknown;
    } // fromIndex
}
