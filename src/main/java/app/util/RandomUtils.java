/*
 * Returns a uniform int from 0 to limit-1 using a fresh Random; nextInt throws unless limit is
 * positive.
 */
package app.util;

import java.util.Random;

public abstract class RandomUtils
{

    public static int randomInt(int limit)
    {
        return new Random().nextInt(limit);
    }

}
