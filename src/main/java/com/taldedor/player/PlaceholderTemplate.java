/*
 * Fills text templates by replacing each {key} with the matching value from a map given at
 * construction.
 */
package com.taldedor.player;

import java.util.Map;

public class PlaceholderTemplate {

    private Map values;

    public PlaceholderTemplate(Map values) {
        this.values = values;
    }

    /**
     * Copies characters and replaces each {key} with values.get(key); for example, with x→"1",
     * "a{x}b" gives "a1b". A missing key appends "null". Every { needs a later }, or the inner
     * scan runs past the end. An empty template returns "".
     */
    public String fill(String template) {
        StringBuffer result = new StringBuffer();
        char[] charArray = template.toCharArray();
        int index = 0;
        while (index < charArray.length - 1) {
            char c = charArray[index];
            if (c == '{') {
                index++;
                int k = index;
                while (charArray[k] != '}')
                    k++;
                String s = template.substring(index, k);
                String value = (String) values.get(s);
                result.append(value);
                index = k + 1;
            } else {
                result.append(c);
                index++;
            }
        }
        if (index < charArray.length)
            result.append(charArray[index]);
        return result.toString();
    }
}
