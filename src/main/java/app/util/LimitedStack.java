/*
 * A stack whose toString lists at most its ten newest items, newest first and comma-joined; every
 * element is cast to String.
 */
package app.util;

import java.util.Stack;

public class LimitedStack extends Stack
{
    private static int maxItems = 10;

    private int getMaxItems()
    {
        return maxItems;
    }

    @Override
    public synchronized String toString()
    {
        String out = "";

        // With 13 elements the offset is 3, so indices 12 down to 3 are printed; with 4 elements
        // the offset is 0.
        int offset = this.elementCount > getMaxItems() ? this.elementCount - getMaxItems() : 0;

        for (int index = this.elementCount - 1; index >= offset; index--)
        {
            out = out + "," + (String) elementData[index];
        }

        return out.startsWith(",") ? out.substring(1) : out;
    }
}
