package text.arabic;

/**
 * Unicode joining types of the shaping table.
 */
public enum JoiningType {
  /** Non-joining. */
  U,
  /** Join-causing, such as tatweel and the zero width joiner. */
  C,
  /** Transparent: marks that do not affect joining. */
  T,
  /** Right-joining: joins only to the character before it. */
  R,
  /** Dual-joining: joins on both sides. */
  D,
  /** Left-joining: joins only to the character after it. */
  L
}
