package text.arabic;

/**
 * One character of the shaping table: its base code, its four presentation forms and how it
 * joins.
 */
public class ShapeEntry {
  private final char character;
  private final char isolated;
  private final char finalForm;
  private final char initial;
  private final char medial;
  private final JoiningType joiningType;

  /**
   * A dual-joining character with all four presentation forms.
   */
  public ShapeEntry(char character, char isolated, char finalForm, char initial, char medial) {
    // Arguments go in order isolated, final, initial, medial, matching the private constructor.
    this(character, isolated, finalForm, initial, medial, JoiningType.D);
  }

  /**
   * A right-joining character; it has no initial or medial form, so those are 0.
   */
  public ShapeEntry(char character, char isolated, char finalForm) {
    // 0 stands for no form; a right-joining letter never takes the initial or medial shape.
    this(character, isolated, finalForm, (char) 0, (char) 0, JoiningType.R);
  }

  /**
   * A character that keeps its own form in every position; only its joining type matters.
   */
  public ShapeEntry(char character, JoiningType joiningType) {
    // For example, a transparent mark passes its own code for all five characters.
    this(character, character, character, character, character, joiningType);
  }

  private ShapeEntry(char character, char isolated, char finalForm, char initial, char medial, JoiningType joiningType) {
    this.character = character;
    this.isolated = isolated;
    this.finalForm = finalForm;
    this.initial = initial;
    this.medial = medial;
    this.joiningType = joiningType;
  }

  public char getCharacter() {
    return character;
  }

  public char getIsolated() {
    return isolated;
  }

  public char getFinal() {
    return finalForm;
  }

  /**
   * 0 for right-joining entries.
   */
  public char getInitial() {
    return initial;
  }

  public char getMedial() {
    return medial;
  }

  public JoiningType getJoiningType() {
    return joiningType;
  }
}
