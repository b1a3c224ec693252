/*
 * Holds one final boxed Integer, made from 2 by autoboxing through Integer.valueOf.
 */
package app.res;

public abstract class TwoConstant {
    public static final Integer two = 2;
}
