/*
 * Read-only text accessors for a document's title, author, subject and keywords.
 */
package app.codec;

public interface DocumentInfo
{
    String getTitle();

    String getAuthor();

    String getSubject();

    String getKeywords();

}
