/*
 * Maps array entry names to thirteen int identifiers in one unbroken run, 2130903040 to
 * 2130903052, in character-code order, so lFontSize (capital F) precedes languageTitles.
 */
package app.res;

public abstract class ArrayIds {
    public static int comment_subjects = 2130903040;
    public static int countryTitles = 2130903041;
    public static int lFontFamilies = 2130903042;
    public static int lFontSize = 2130903043;
    public static int languageTitles = 2130903044;
    public static int mobileCountries = 2130903045;
    public static int mobileCountryCode = 2130903046;
    public static int public_enum_media_types = 2130903047;
    public static int public_enum_product_states = 2130903048;
    public static int public_enum_product_states_color = 2130903049;
    public static int releaseNotes = 2130903050;
    public static int vFontFamilies = 2130903051;
    public static int vFontSize = 2130903052;
}
