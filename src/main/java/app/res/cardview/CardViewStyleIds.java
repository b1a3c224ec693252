/*
 * Holds style identifiers: Base_CardView, at 2131951637, lies well apart from the three
 * consecutive values 2131951908 to 2131951910.
 */
package app.res.cardview;

public abstract class CardViewStyleIds {
    public static int Base_CardView = 2131951637;
    public static int CardView = 2131951908;
    public static int CardView_Dark = 2131951909;
    public static int CardView_Light = 2131951910;
}
