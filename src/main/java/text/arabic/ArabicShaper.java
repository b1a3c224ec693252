/*
 * Rewrites Arabic-script text by replacing each letter with the contextual form (isolated,
 * initial, medial or final) that its neighbours call for. Each character is looked up in a static
 * table of ShapeEntry rows that is built on first use. shapeArabicText is the entry point: it
 * calls initShapeTable, then walks the string left to right. For each character it asks
 * connectsAfter whether the next non-transparent character joins back into it, and keeps a
 * prevConnect flag saying whether the previous output joins forward. findShape does every lookup
 * and reads the shared table, so it needs initShapeTable to have run first.
 */
package text.arabic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Converts Arabic text into its contextual presentation forms.
 */
public abstract class ArabicShaper {

  /**
   * Shared list of ShapeEntry rows, null until initShapeTable fills it. findShape iterates it
   * directly, so a call to the public findShape before any shapeArabicText call finds it null and
   * throws NullPointerException. It is a raw List, so entries are cast back to ShapeEntry when
   * read.
   */
  private static List shapeTable = null;

  /**
   * Diacritic marks; not used by the shaping code.
   */
  private static Character[] diacritics = {
      0x06e3, 0x06ea, 0x06ed, 0x064d, 0x0650, 0x0655, 0x0656, 0x065c
  };

  /**
   * Linear search that returns the first row whose base character, or any of its four shaped
   * forms, equals ch, and null when no row matches. Shaped forms match too, so text that already
   * holds a presentation form maps back to its row and is shaped again from it; for example 0xfe91
   * returns the 0x0628 row. Each call walks the list from the start, so its cost grows with the
   * table size.
   */
  public static ShapeEntry findShape(char ch) {
    // Rows are tested in insertion order, so if a code point were listed in two rows the earlier
    // row would win.
    for (Iterator k = shapeTable.iterator(); k.hasNext(); ) {
      ShapeEntry se = (ShapeEntry) k.next();
      // A row is skipped only when ch differs from all five values it exposes; one equal value is
      // enough to select it.
      if (se.getCharacter() != ch &&
          se.getIsolated() != ch &&
          se.getFinal() != ch &&
          se.getInitial() != ch &&
          se.getMedial() != ch) {
        continue;
      } else {
        // The search stops at the first hit and does not look at later rows.
        return se;
      }
    }
    // No row matched; both callers treat null as a character that is copied unchanged and that
    // breaks joining.
    return null;
  }

  /**
   * Fills shapeTable the first time it runs and does nothing afterwards because of the null check,
   * so calling it on every shapeArabicText call costs one comparison after the first. Rows fall
   * into three groups by constructor: a base character with four more values, a base character
   * with two more values, and a base character given only a JoiningType.
   */
  private static void initShapeTable() {
    if (shapeTable == null) {
      shapeTable = new ArrayList();

      // Rows whose five values are all the same code point keep that code point whichever form is
      // chosen. The row still supplies a joining type, which decides how the neighbours are
      // shaped.
      shapeTable.add(new ShapeEntry((char) 0x0620, (char) 0x0620, (char) 0x0620, (char) 0x0620, (char) 0x0620));
      // A row with distinct values: looking up 0x0626 or any of its four listed forms returns this
      // same entry.
      shapeTable.add(new ShapeEntry((char) 0x0626, (char) 0xfe89, (char) 0xfe8a, (char) 0xfe8b, (char) 0xfe8c));
      shapeTable.add(new ShapeEntry((char) 0x0628, (char) 0xfe8f, (char) 0xfe90, (char) 0xfe91, (char) 0xfe92));
      shapeTable.add(new ShapeEntry((char) 0x062a, (char) 0xfe95, (char) 0xfe96, (char) 0xfe97, (char) 0xfe98));
      shapeTable.add(new ShapeEntry((char) 0x062b, (char) 0xfe99, (char) 0xfe9a, (char) 0xfe9b, (char) 0xfe9c));
      shapeTable.add(new ShapeEntry((char) 0x062c, (char) 0xfe9d, (char) 0xfe9e, (char) 0xfe9f, (char) 0xfea0));
      shapeTable.add(new ShapeEntry((char) 0x062d, (char) 0xfea1, (char) 0xfea2, (char) 0xfea3, (char) 0xfea4));
      shapeTable.add(new ShapeEntry((char) 0x062e, (char) 0xfea5, (char) 0xfea6, (char) 0xfea7, (char) 0xfea8));
      shapeTable.add(new ShapeEntry((char) 0x0633, (char) 0xfeb1, (char) 0xfeb2, (char) 0xfeb3, (char) 0xfeb4));
      shapeTable.add(new ShapeEntry((char) 0x0634, (char) 0xfeb5, (char) 0xfeb6, (char) 0xfeb7, (char) 0xfeb8));
      shapeTable.add(new ShapeEntry((char) 0x0635, (char) 0xfeb9, (char) 0xfeba, (char) 0xfebb, (char) 0xfebc));
      shapeTable.add(new ShapeEntry((char) 0x0636, (char) 0xfebd, (char) 0xfebe, (char) 0xfebf, (char) 0xfec0));
      shapeTable.add(new ShapeEntry((char) 0x0637, (char) 0xfec1, (char) 0xfec2, (char) 0xfec3, (char) 0xfec4));
      shapeTable.add(new ShapeEntry((char) 0x0638, (char) 0xfec5, (char) 0xfec6, (char) 0xfec7, (char) 0xfec8));
      shapeTable.add(new ShapeEntry((char) 0x0639, (char) 0xfec9, (char) 0xfeca, (char) 0xfecb, (char) 0xfecc));
      shapeTable.add(new ShapeEntry((char) 0x063a, (char) 0xfecd, (char) 0xfece, (char) 0xfecf, (char) 0xfed0));
      shapeTable.add(new ShapeEntry((char) 0x063b, (char) 0x063b, (char) 0x063b, (char) 0x063b, (char) 0x063b));
      shapeTable.add(new ShapeEntry((char) 0x063c, (char) 0x063c, (char) 0x063c, (char) 0x063c, (char) 0x063c));
      shapeTable.add(new ShapeEntry((char) 0x063d, (char) 0x063d, (char) 0x063d, (char) 0x063d, (char) 0x063d));
      shapeTable.add(new ShapeEntry((char) 0x063e, (char) 0x063e, (char) 0x063e, (char) 0x063e, (char) 0x063e));
      shapeTable.add(new ShapeEntry((char) 0x063f, (char) 0x063f, (char) 0x063f, (char) 0x063f, (char) 0x063f));
      shapeTable.add(new ShapeEntry((char) 0x0641, (char) 0xfed1, (char) 0xfed2, (char) 0xfed3, (char) 0xfed4));
      shapeTable.add(new ShapeEntry((char) 0x0642, (char) 0xfed5, (char) 0xfed6, (char) 0xfed7, (char) 0xfed8));
      shapeTable.add(new ShapeEntry((char) 0x0643, (char) 0xfed9, (char) 0xfeda, (char) 0xfedb, (char) 0xfedc));
      shapeTable.add(new ShapeEntry((char) 0x0644, (char) 0xfedd, (char) 0xfede, (char) 0xfedf, (char) 0xfee0));
      shapeTable.add(new ShapeEntry((char) 0x0645, (char) 0xfee1, (char) 0xfee2, (char) 0xfee3, (char) 0xfee4));
      shapeTable.add(new ShapeEntry((char) 0x0646, (char) 0xfee5, (char) 0xfee6, (char) 0xfee7, (char) 0xfee8));
      shapeTable.add(new ShapeEntry((char) 0x0647, (char) 0xfee9, (char) 0xfeea, (char) 0xfeeb, (char) 0xfeec));
      shapeTable.add(new ShapeEntry((char) 0x0649, (char) 0xfeef, (char) 0xfef0, (char) 0, (char) 0));
      shapeTable.add(new ShapeEntry((char) 0x064a, (char) 0xfef1, (char) 0xfef2, (char) 0xfef3, (char) 0xfef4));

      shapeTable.add(new ShapeEntry((char) 0x066e, (char) 0x066e, (char) 0x066e, (char) 0x066e, (char) 0x066e));
      shapeTable.add(new ShapeEntry((char) 0x066f, (char) 0x066f, (char) 0x066f, (char) 0x066f, (char) 0x066f));
      shapeTable.add(new ShapeEntry((char) 0x0678, (char) 0x0678, (char) 0x0678, (char) 0x0678, (char) 0x0678));
      shapeTable.add(new ShapeEntry((char) 0x0679, (char) 0xfb66, (char) 0xfb67, (char) 0xfb68, (char) 0xfb69));
      shapeTable.add(new ShapeEntry((char) 0x067a, (char) 0xfb5e, (char) 0xfb5f, (char) 0xfb60, (char) 0xfb61));
      shapeTable.add(new ShapeEntry((char) 0x067b, (char) 0xfb52, (char) 0xfb53, (char) 0xfb54, (char) 0xfb55));
      shapeTable.add(new ShapeEntry((char) 0x067c, (char) 0x067c, (char) 0x067c, (char) 0x067c, (char) 0x067c));
      shapeTable.add(new ShapeEntry((char) 0x067d, (char) 0x067d, (char) 0x067d, (char) 0x067d, (char) 0x067d));
      shapeTable.add(new ShapeEntry((char) 0x067e, (char) 0xfb56, (char) 0xfb57, (char) 0xfb58, (char) 0xfb59));
      shapeTable.add(new ShapeEntry((char) 0x067f, (char) 0xfb62, (char) 0xfb63, (char) 0xfb64, (char) 0xfb65));
      shapeTable.add(new ShapeEntry((char) 0x0680, (char) 0xfb5a, (char) 0xfb5b, (char) 0xfb5c, (char) 0xfb5d));
      shapeTable.add(new ShapeEntry((char) 0x0681, (char) 0x0681, (char) 0x0681, (char) 0x0681, (char) 0x0681));
      shapeTable.add(new ShapeEntry((char) 0x0682, (char) 0x0682, (char) 0x0682, (char) 0x0682, (char) 0x0682));

      shapeTable.add(new ShapeEntry((char) 0x0683, (char) 0xfb76, (char) 0xfb77, (char) 0xfb78, (char) 0xfb79));
      shapeTable.add(new ShapeEntry((char) 0x0684, (char) 0xfb72, (char) 0xfb73, (char) 0xfb74, (char) 0xfb75));
      shapeTable.add(new ShapeEntry((char) 0x0685, (char) 0x0685, (char) 0x0685, (char) 0x0685, (char) 0x0685));
      shapeTable.add(new ShapeEntry((char) 0x0686, (char) 0xfb7a, (char) 0xfb7b, (char) 0xfb7c, (char) 0xfb7d));
      shapeTable.add(new ShapeEntry((char) 0x0687, (char) 0xfb7e, (char) 0xfb7f, (char) 0xfb80, (char) 0xfb81));
      shapeTable.add(new ShapeEntry((char) 0x069a, (char) 0x069a, (char) 0x069a, (char) 0x069a, (char) 0x069a));
      shapeTable.add(new ShapeEntry((char) 0x069b, (char) 0x069b, (char) 0x069b, (char) 0x069b, (char) 0x069b));
      shapeTable.add(new ShapeEntry((char) 0x069c, (char) 0x069c, (char) 0x069c, (char) 0x069c, (char) 0x069c));
      shapeTable.add(new ShapeEntry((char) 0x069d, (char) 0x069d, (char) 0x069d, (char) 0x069d, (char) 0x069d));
      shapeTable.add(new ShapeEntry((char) 0x069e, (char) 0x069e, (char) 0x069e, (char) 0x069e, (char) 0x069e));
      shapeTable.add(new ShapeEntry((char) 0x069f, (char) 0x069f, (char) 0x069f, (char) 0x069f, (char) 0x069f));
      shapeTable.add(new ShapeEntry((char) 0x06a0, (char) 0x06a0, (char) 0x06a0, (char) 0x06a0, (char) 0x06a0));
      shapeTable.add(new ShapeEntry((char) 0x06a1, (char) 0x06a1, (char) 0x06a1, (char) 0x06a1, (char) 0x06a1));
      shapeTable.add(new ShapeEntry((char) 0x06a2, (char) 0x06a2, (char) 0x06a2, (char) 0x06a2, (char) 0x06a2));
      shapeTable.add(new ShapeEntry((char) 0x06a3, (char) 0x06a3, (char) 0x06a3, (char) 0x06a3, (char) 0x06a3));
      shapeTable.add(new ShapeEntry((char) 0x06a4, (char) 0xfb6a, (char) 0xfb6b, (char) 0xfb6c, (char) 0xfb6d));
      shapeTable.add(new ShapeEntry((char) 0x06a5, (char) 0x06a5, (char) 0x06a5, (char) 0x06a5, (char) 0x06a5));
      shapeTable.add(new ShapeEntry((char) 0x06a6, (char) 0xfb6e, (char) 0xfb6f, (char) 0xfb70, (char) 0xfb71));
      shapeTable.add(new ShapeEntry((char) 0x06a7, (char) 0x06a7, (char) 0x06a7, (char) 0x06a7, (char) 0x06a7));
      shapeTable.add(new ShapeEntry((char) 0x06a8, (char) 0x06a8, (char) 0x06a8, (char) 0x06a8, (char) 0x06a8));
      shapeTable.add(new ShapeEntry((char) 0x06a9, (char) 0xfb8e, (char) 0xfb8f, (char) 0xfb90, (char) 0xfb91));
      shapeTable.add(new ShapeEntry((char) 0x06aa, (char) 0x06aa, (char) 0x06aa, (char) 0x06aa, (char) 0x06aa));
      shapeTable.add(new ShapeEntry((char) 0x06ab, (char) 0x06ab, (char) 0x06ab, (char) 0x06ab, (char) 0x06ab));
      shapeTable.add(new ShapeEntry((char) 0x06ac, (char) 0x06ac, (char) 0x06ac, (char) 0x06ac, (char) 0x06ac));
      shapeTable.add(new ShapeEntry((char) 0x06ad, (char) 0xfbd3, (char) 0xfbd4, (char) 0xfbd5, (char) 0xfbd6));
      shapeTable.add(new ShapeEntry((char) 0x06ae, (char) 0x06ae, (char) 0x06ae, (char) 0x06ae, (char) 0x06ae));
      shapeTable.add(new ShapeEntry((char) 0x06af, (char) 0xfb92, (char) 0xfb93, (char) 0xfb94, (char) 0xfb95));
      shapeTable.add(new ShapeEntry((char) 0x06b0, (char) 0x06b0, (char) 0x06b0, (char) 0x06b0, (char) 0x06b0));
      shapeTable.add(new ShapeEntry((char) 0x06b1, (char) 0xfb9a, (char) 0xfb9b, (char) 0xfb9c, (char) 0xfb9d));
      shapeTable.add(new ShapeEntry((char) 0x06b2, (char) 0x06b2, (char) 0x06b2, (char) 0x06b2, (char) 0x06b2));
      shapeTable.add(new ShapeEntry((char) 0x06b3, (char) 0xfb96, (char) 0xfb97, (char) 0xfb98, (char) 0xfb99));
      shapeTable.add(new ShapeEntry((char) 0x06b4, (char) 0x06b4, (char) 0x06b4, (char) 0x06b4, (char) 0x06b4));
      shapeTable.add(new ShapeEntry((char) 0x06b5, (char) 0x06b5, (char) 0x06b5, (char) 0x06b5, (char) 0x06b5));
      shapeTable.add(new ShapeEntry((char) 0x06b6, (char) 0x06b6, (char) 0x06b6, (char) 0x06b6, (char) 0x06b6));
      shapeTable.add(new ShapeEntry((char) 0x06b7, (char) 0x06b7, (char) 0x06b7, (char) 0x06b7, (char) 0x06b7));
      shapeTable.add(new ShapeEntry((char) 0x06b8, (char) 0x06b8, (char) 0x06b8, (char) 0x06b8, (char) 0x06b8));
      shapeTable.add(new ShapeEntry((char) 0x06b9, (char) 0x06b9, (char) 0x06b9, (char) 0x06b9, (char) 0x06b9));

      shapeTable.add(new ShapeEntry((char) 0x06ba, (char) 0xfb9e, (char) 0xfb9f, (char) 0, (char) 0));
      shapeTable.add(new ShapeEntry((char) 0x06bb, (char) 0xfba0, (char) 0xfba1, (char) 0xfba2, (char) 0xfba3));
      shapeTable.add(new ShapeEntry((char) 0x06bc, (char) 0x06bc, (char) 0x06bc, (char) 0x06bc, (char) 0x06bc));
      shapeTable.add(new ShapeEntry((char) 0x06bd, (char) 0x06bd, (char) 0x06bd, (char) 0x06bd, (char) 0x06bd));
      shapeTable.add(new ShapeEntry((char) 0x06be, (char) 0xfbaa, (char) 0xfbab, (char) 0xfbac, (char) 0xfbad));
      shapeTable.add(new ShapeEntry((char) 0x06bf, (char) 0x06bf, (char) 0x06bf, (char) 0x06bf, (char) 0x06bf));
      shapeTable.add(new ShapeEntry((char) 0x06c1, (char) 0xfba6, (char) 0xfba7, (char) 0xfba8, (char) 0xfba9));
      shapeTable.add(new ShapeEntry((char) 0x06c2, (char) 0x06c2, (char) 0x06c2, (char) 0x06c2, (char) 0x06c2));
      shapeTable.add(new ShapeEntry((char) 0x06cc, (char) 0xfbfc, (char) 0xfbfd, (char) 0xfbfe, (char) 0xfbff));
      shapeTable.add(new ShapeEntry((char) 0x06ce, (char) 0x06ce, (char) 0x06ce, (char) 0x06ce, (char) 0x06ce));
      shapeTable.add(new ShapeEntry((char) 0x06d0, (char) 0xfbe4, (char) 0xfbe5, (char) 0xfbe6, (char) 0xfbe7));
      shapeTable.add(new ShapeEntry((char) 0x06d1, (char) 0x06d1, (char) 0x06d1, (char) 0x06d1, (char) 0x06d1));
      shapeTable.add(new ShapeEntry((char) 0x06fa, (char) 0x06fa, (char) 0x06fa, (char) 0x06fa, (char) 0x06fa));
      shapeTable.add(new ShapeEntry((char) 0x06fb, (char) 0x06fb, (char) 0x06fb, (char) 0x06fb, (char) 0x06fb));
      shapeTable.add(new ShapeEntry((char) 0x06fc, (char) 0x06fc, (char) 0x06fc, (char) 0x06fc, (char) 0x06fc));
      shapeTable.add(new ShapeEntry((char) 0x06ff, (char) 0x06ff, (char) 0x06ff, (char) 0x06ff, (char) 0x06ff));
      shapeTable.add(new ShapeEntry((char) 0x0750, (char) 0x0750, (char) 0x0750, (char) 0x0750, (char) 0x0750));
      shapeTable.add(new ShapeEntry((char) 0x0751, (char) 0x0751, (char) 0x0751, (char) 0x0751, (char) 0x0751));
      shapeTable.add(new ShapeEntry((char) 0x0752, (char) 0x0752, (char) 0x0752, (char) 0x0752, (char) 0x0752));
      shapeTable.add(new ShapeEntry((char) 0x0753, (char) 0x0753, (char) 0x0753, (char) 0x0753, (char) 0x0753));
      shapeTable.add(new ShapeEntry((char) 0x0754, (char) 0x0754, (char) 0x0754, (char) 0x0754, (char) 0x0754));
      shapeTable.add(new ShapeEntry((char) 0x0755, (char) 0x0755, (char) 0x0755, (char) 0x0755, (char) 0x0755));
      shapeTable.add(new ShapeEntry((char) 0x0756, (char) 0x0756, (char) 0x0756, (char) 0x0756, (char) 0x0756));
      shapeTable.add(new ShapeEntry((char) 0x0757, (char) 0x0757, (char) 0x0757, (char) 0x0757, (char) 0x0757));
      shapeTable.add(new ShapeEntry((char) 0x0758, (char) 0x0758, (char) 0x0758, (char) 0x0758, (char) 0x0758));
      shapeTable.add(new ShapeEntry((char) 0x075c, (char) 0x075c, (char) 0x075c, (char) 0x075c, (char) 0x075c));
      shapeTable.add(new ShapeEntry((char) 0x075d, (char) 0x075d, (char) 0x075d, (char) 0x075d, (char) 0x075d));
      shapeTable.add(new ShapeEntry((char) 0x075e, (char) 0x075e, (char) 0x075e, (char) 0x075e, (char) 0x075e));
      shapeTable.add(new ShapeEntry((char) 0x075f, (char) 0x075f, (char) 0x075f, (char) 0x075f, (char) 0x075f));
      shapeTable.add(new ShapeEntry((char) 0x0760, (char) 0x0760, (char) 0x0760, (char) 0x0760, (char) 0x0760));
      shapeTable.add(new ShapeEntry((char) 0x0761, (char) 0x0761, (char) 0x0761, (char) 0x0761, (char) 0x0761));
      shapeTable.add(new ShapeEntry((char) 0x0762, (char) 0x0762, (char) 0x0762, (char) 0x0762, (char) 0x0762));
      shapeTable.add(new ShapeEntry((char) 0x0763, (char) 0x0763, (char) 0x0763, (char) 0x0763, (char) 0x0763));
      shapeTable.add(new ShapeEntry((char) 0x0764, (char) 0x0764, (char) 0x0764, (char) 0x0764, (char) 0x0764));
      shapeTable.add(new ShapeEntry((char) 0x0765, (char) 0x0765, (char) 0x0765, (char) 0x0765, (char) 0x0765));
      shapeTable.add(new ShapeEntry((char) 0x0766, (char) 0x0766, (char) 0x0766, (char) 0x0766, (char) 0x0766));
      shapeTable.add(new ShapeEntry((char) 0x0767, (char) 0x0767, (char) 0x0767, (char) 0x0767, (char) 0x0767));
      shapeTable.add(new ShapeEntry((char) 0x0768, (char) 0x0768, (char) 0x0768, (char) 0x0768, (char) 0x0768));
      shapeTable.add(new ShapeEntry((char) 0x0769, (char) 0x0769, (char) 0x0769, (char) 0x0769, (char) 0x0769));
      shapeTable.add(new ShapeEntry((char) 0x076a, (char) 0x076a, (char) 0x076a, (char) 0x076a, (char) 0x076a));
      shapeTable.add(new ShapeEntry((char) 0x076d, (char) 0x076d, (char) 0x076d, (char) 0x076d, (char) 0x076d));
      shapeTable.add(new ShapeEntry((char) 0x076e, (char) 0x076e, (char) 0x076e, (char) 0x076e, (char) 0x076e));
      shapeTable.add(new ShapeEntry((char) 0x076f, (char) 0x076f, (char) 0x076f, (char) 0x076f, (char) 0x076f));
      shapeTable.add(new ShapeEntry((char) 0x0770, (char) 0x0770, (char) 0x0770, (char) 0x0770, (char) 0x0770));
      shapeTable.add(new ShapeEntry((char) 0x0772, (char) 0x0772, (char) 0x0772, (char) 0x0772, (char) 0x0772));
      shapeTable.add(new ShapeEntry((char) 0x0775, (char) 0x0775, (char) 0x0775, (char) 0x0775, (char) 0x0775));
      shapeTable.add(new ShapeEntry((char) 0x0776, (char) 0x0776, (char) 0x0776, (char) 0x0776, (char) 0x0776));
      shapeTable.add(new ShapeEntry((char) 0x0777, (char) 0x0777, (char) 0x0777, (char) 0x0777, (char) 0x0777));
      shapeTable.add(new ShapeEntry((char) 0x077a, (char) 0x077a, (char) 0x077a, (char) 0x077a, (char) 0x077a));
      shapeTable.add(new ShapeEntry((char) 0x077b, (char) 0x077b, (char) 0x077b, (char) 0x077b, (char) 0x077b));
      shapeTable.add(new ShapeEntry((char) 0x077c, (char) 0x077c, (char) 0x077c, (char) 0x077c, (char) 0x077c));
      shapeTable.add(new ShapeEntry((char) 0x077d, (char) 0x077d, (char) 0x077d, (char) 0x077d, (char) 0x077d));
      shapeTable.add(new ShapeEntry((char) 0x077e, (char) 0x077e, (char) 0x077e, (char) 0x077e, (char) 0x077e));
      shapeTable.add(new ShapeEntry((char) 0x077f, (char) 0x077f, (char) 0x077f, (char) 0x077f, (char) 0x077f));

      // Rows with a base character and two further values; findShape matches any of the three, so
      // already-shaped input still finds its row.
      shapeTable.add(new ShapeEntry((char) 0x0622, (char) 0xfe81, (char) 0xfe82));
      shapeTable.add(new ShapeEntry((char) 0x0623, (char) 0xfe83, (char) 0xfe84));
      shapeTable.add(new ShapeEntry((char) 0x0624, (char) 0xfe85, (char) 0xfe86));
      shapeTable.add(new ShapeEntry((char) 0x0625, (char) 0xfe87, (char) 0xfe88));
      shapeTable.add(new ShapeEntry((char) 0x0627, (char) 0xfe8d, (char) 0xfe8e));
      shapeTable.add(new ShapeEntry((char) 0x0629, (char) 0xfe93, (char) 0xfe94));
      shapeTable.add(new ShapeEntry((char) 0x062f, (char) 0xfea9, (char) 0xfeaa));
      shapeTable.add(new ShapeEntry((char) 0x0630, (char) 0xfeab, (char) 0xfeac));
      shapeTable.add(new ShapeEntry((char) 0x0631, (char) 0xfead, (char) 0xfeae));
      shapeTable.add(new ShapeEntry((char) 0x0632, (char) 0xfeaf, (char) 0xfeb0));
      shapeTable.add(new ShapeEntry((char) 0x0648, (char) 0xfeed, (char) 0xfeee));
      shapeTable.add(new ShapeEntry((char) 0x0671, (char) 0xfb50, (char) 0xfb51));
      shapeTable.add(new ShapeEntry((char) 0x0672, (char) 0x0672, (char) 0x0672));
      shapeTable.add(new ShapeEntry((char) 0x0673, (char) 0x0673, (char) 0x0673));
      shapeTable.add(new ShapeEntry((char) 0x0675, (char) 0x0675, (char) 0x0675));
      shapeTable.add(new ShapeEntry((char) 0x0676, (char) 0x0676, (char) 0x0676));

      shapeTable.add(new ShapeEntry((char) 0x0677, (char) 0x0677, (char) 0x0677));
      shapeTable.add(new ShapeEntry((char) 0x0688, (char) 0xfb88, (char) 0xfb89));
      shapeTable.add(new ShapeEntry((char) 0x0689, (char) 0x0689, (char) 0x0689));
      shapeTable.add(new ShapeEntry((char) 0x068a, (char) 0x068a, (char) 0x068a));
      shapeTable.add(new ShapeEntry((char) 0x068b, (char) 0x068b, (char) 0x068b));
      shapeTable.add(new ShapeEntry((char) 0x068c, (char) 0xfb84, (char) 0xfb85));
      shapeTable.add(new ShapeEntry((char) 0x068d, (char) 0xfb82, (char) 0xfb83));
      shapeTable.add(new ShapeEntry((char) 0x068e, (char) 0xfb86, (char) 0xfb87));
      shapeTable.add(new ShapeEntry((char) 0x068f, (char) 0x068f, (char) 0x068f));
      shapeTable.add(new ShapeEntry((char) 0x0690, (char) 0x0690, (char) 0x0690));
      shapeTable.add(new ShapeEntry((char) 0x0691, (char) 0xfb8c, (char) 0xfb8d));
      shapeTable.add(new ShapeEntry((char) 0x0692, (char) 0x0692, (char) 0x0692));
      shapeTable.add(new ShapeEntry((char) 0x0693, (char) 0x0693, (char) 0x0693));
      shapeTable.add(new ShapeEntry((char) 0x0694, (char) 0x0694, (char) 0x0694));
      shapeTable.add(new ShapeEntry((char) 0x0695, (char) 0x0695, (char) 0x0695));
      shapeTable.add(new ShapeEntry((char) 0x0696, (char) 0x0696, (char) 0x0696));
      shapeTable.add(new ShapeEntry((char) 0x0697, (char) 0x0697, (char) 0x0697));
      shapeTable.add(new ShapeEntry((char) 0x0698, (char) 0xfb8a, (char) 0xfb8b));
      shapeTable.add(new ShapeEntry((char) 0x0699, (char) 0x0699, (char) 0x0699));
      shapeTable.add(new ShapeEntry((char) 0x06c0, (char) 0xfba4, (char) 0xfba5));
      shapeTable.add(new ShapeEntry((char) 0x06c3, (char) 0x06c3, (char) 0x06c3));
      shapeTable.add(new ShapeEntry((char) 0x06c4, (char) 0x06c4, (char) 0x06c4));
      shapeTable.add(new ShapeEntry((char) 0x06c5, (char) 0xfbe0, (char) 0xfbe1));
      shapeTable.add(new ShapeEntry((char) 0x06c6, (char) 0xfbd9, (char) 0xfbda));
      shapeTable.add(new ShapeEntry((char) 0x06c7, (char) 0xfbd7, (char) 0xfbd8));
      shapeTable.add(new ShapeEntry((char) 0x06c8, (char) 0xfbdb, (char) 0xfbdc));
      shapeTable.add(new ShapeEntry((char) 0x06c9, (char) 0xfbe2, (char) 0xfbe3));
      shapeTable.add(new ShapeEntry((char) 0x06ca, (char) 0x06ca, (char) 0x06ca));
      shapeTable.add(new ShapeEntry((char) 0x06cb, (char) 0xfbde, (char) 0xfbdf));
      shapeTable.add(new ShapeEntry((char) 0x06cd, (char) 0x06cd, (char) 0x06cd));
      shapeTable.add(new ShapeEntry((char) 0x06cf, (char) 0x06cf, (char) 0x06cf));
      shapeTable.add(new ShapeEntry((char) 0x06d2, (char) 0xfbae, (char) 0xfbaf));
      shapeTable.add(new ShapeEntry((char) 0x06d3, (char) 0xfbb0, (char) 0xfbb1));
      shapeTable.add(new ShapeEntry((char) 0x06d5, (char) 0x06d5, (char) 0x06d5));
      shapeTable.add(new ShapeEntry((char) 0x06ee, (char) 0x06ee, (char) 0x06ee));
      shapeTable.add(new ShapeEntry((char) 0x06ef, (char) 0x06ef, (char) 0x06ef));
      shapeTable.add(new ShapeEntry((char) 0x0759, (char) 0x0759, (char) 0x0759));
      shapeTable.add(new ShapeEntry((char) 0x075a, (char) 0x075a, (char) 0x075a));
      shapeTable.add(new ShapeEntry((char) 0x075b, (char) 0x075b, (char) 0x075b));
      shapeTable.add(new ShapeEntry((char) 0x076b, (char) 0x076b, (char) 0x076b));
      shapeTable.add(new ShapeEntry((char) 0x076c, (char) 0x076c, (char) 0x076c));
      shapeTable.add(new ShapeEntry((char) 0x0771, (char) 0x0771, (char) 0x0771));
      shapeTable.add(new ShapeEntry((char) 0x0773, (char) 0x0773, (char) 0x0773));
      shapeTable.add(new ShapeEntry((char) 0x0774, (char) 0x0774, (char) 0x0774));
      shapeTable.add(new ShapeEntry((char) 0x0778, (char) 0x0778, (char) 0x0778));
      shapeTable.add(new ShapeEntry((char) 0x0779, (char) 0x0779, (char) 0x0779));

      // Rows built with only a JoiningType. The U, T and C branches of shapeArabicText emit
      // getCharacter() unchanged, so these characters only steer how their neighbours join.
      shapeTable.add(new ShapeEntry((char) 0x0600, JoiningType.U));
      shapeTable.add(new ShapeEntry((char) 0x0601, JoiningType.U));
      shapeTable.add(new ShapeEntry((char) 0x0602, JoiningType.U));
      shapeTable.add(new ShapeEntry((char) 0x0603, JoiningType.U));
      shapeTable.add(new ShapeEntry((char) 0x0608, JoiningType.U));
      shapeTable.add(new ShapeEntry((char) 0x060b, JoiningType.U));
      // Each U row ends a joining run: shapeArabicText emits the base character and clears
      // prevConnect, and connectsAfter reports false when it meets one.
      shapeTable.add(new ShapeEntry((char) 0x0621, JoiningType.U));//HAMZA
      // Type C is emitted unchanged, but it sets prevConnect and counts as connecting in
      // connectsAfter, so letters on both sides take joined forms across it.
      shapeTable.add(new ShapeEntry((char) 0x0640, JoiningType.C));//TATWEEL
      shapeTable.add(new ShapeEntry((char) 0x0674, JoiningType.U));//HAMZA
      shapeTable.add(new ShapeEntry((char) 0x06DD, JoiningType.U)); //END OF AYAH
      // As type U, this character stops the letters on either side from joining each other.
      shapeTable.add(new ShapeEntry((char) 0x200C, JoiningType.U)); // ZERO WIDTH NON JOINER
      // As type C, this character makes the letters on either side take connected forms.
      shapeTable.add(new ShapeEntry((char) 0x200D, JoiningType.C)); // ZERO WIDTH JOINER

      // tashkeel (Diacritics)
      shapeTable.add(new ShapeEntry((char) 0x0610, JoiningType.T));
      // Type T rows are skipped by connectsAfter and leave prevConnect untouched in
      // shapeArabicText, so a mark between two letters does not change how those letters join.
      shapeTable.add(new ShapeEntry((char) 0x0611, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0612, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0613, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0614, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0615, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0617, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0618, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0619, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x061A, JoiningType.T));

      //  T Transparent    Non_Spacing Mark, enclosing, and format, control characters
      shapeTable.add(new ShapeEntry((char) 0x06d6, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06d7, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06d8, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06d9, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06da, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06db, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06dc, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06df, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06e0, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06e1, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06e2, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06e3, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06e4, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06e7, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06e8, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06ea, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06eb, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06ec, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x06ed, JoiningType.T));

      shapeTable.add(new ShapeEntry((char) 0x0616, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x064B, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x064C, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x064D, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x064E, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x064F, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0650, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0651, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0652, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0653, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0654, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0655, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0656, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0657, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0658, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x0659, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x065A, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x065B, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x065C, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x065D, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x065E, JoiningType.T));
      shapeTable.add(new ShapeEntry((char) 0x065F, JoiningType.T));

      shapeTable.add(new ShapeEntry((char) 0x670, JoiningType.T));
    }

  }

  /**
   * Tells whether the first non-transparent character at or after the given
   * index joins to the character before it.
   *
   * @param atext text being shaped
   * @param i index to start looking at
   * @return true if that character connects
   */
  private static boolean connectsAfter(String atext, int i) {
    char ch = 0;
    // The default of false covers an index already at or past the end of the text, so the last
    // character never sees a following joiner.
    boolean connect = false;
    // Walks forward until a non-transparent character settles the answer; only T entries make the
    // loop advance.
    while (i < atext.length()) {
      ch = atext.charAt(i);
      ShapeEntry shape = findShape(ch);
      // A character missing from the table, such as a space or a Latin letter, counts as
      // non-joining and ends the search.
      if (shape == null) {
        connect = false;
        break;
      }
      switch (shape.getJoiningType()) {
        // R characters join to the character before them, so the current character counts as
        // connected forward.
        case R: {
          connect = true;
          break;
        }
        // L characters do not join back to the character before them.
        case L: {
          connect = false;
          break;
        }
        // D characters join on both sides, so they join back to the current character.
        case D: {
          connect = true;
          break;
        }
        // U stops the search with false, even if a joining letter follows further on.
        case U: {
          connect = false;
          break;
        }
        // C counts as joining here, which keeps the letter before a joiner or tatweel in a
        // connected form.
        case C: {
          connect = true;
          break;
        }
        // T entries, and any joining type not listed above, are stepped over. Continue skips the
        // break below, so the loop goes on with the next index.
        case T:
        default: {
          // transparent characters are skipped
          i++;
          continue;
        }
      }
      // Reached after any non-transparent case. This break leaves the while loop, because the
      // break inside each case only exits the switch.
      break;
    }
    // Example: with a T mark at i and a D letter at i + 1, the first pass skips the mark and the
    // second returns true. If the mark is the last character, the loop runs out and returns false.
    return connect;
  }

  /**
   * Replaces each Arabic character by the presentation form that fits its
   * neighbours.
   *
   * @param atext text to shape
   * @return shaped text
   */
  public static String shapeArabicText(String atext) {
    // The result is built by string concatenation, one char per input character.
    String ret = "";
    // Must run before the loop, because findShape and connectsAfter read shapeTable.
    initShapeTable();

    // Whether the last non-transparent character written joins forward into the current one. It
    // starts false, so the first letter never takes a final or medial form.
    boolean prevConnect = false;
    // An empty input skips the loop and returns the empty result; a null input throws
    // NullPointerException at length().
    for (int i = 0; i < atext.length(); i++) {
      // Looks ahead past transparent marks to decide whether the next real character joins back
      // into this one. It is computed at every index, including characters outside the table,
      // where the value goes unused.
      boolean connect = connectsAfter(atext, i + 1);
      char ch = atext.charAt(i);
      ShapeEntry shape = findShape(ch);
      // Characters with no row take the else branch at the bottom.
      if (shape != null) {
        switch (shape.getJoiningType()) {
          // R characters join only to the previous character: final form after a connecting
          // character, isolated otherwise. prevConnect is cleared because they never join the
          // following character, whatever connect says.
          case R: {
            if (prevConnect) {
              ch = shape.getFinal();
            } else {
              ch = shape.getIsolated();
            }
            ret += ch;
            prevConnect = false;
            break;
          }
          // D characters can join on both sides, so the two flags together pick one of four forms.
          case D: {
            // Example with three D letters in a row: index 0 has prevConnect false and connect
            // true, giving the initial form. Index 1 has both true, giving medial. Index 2 has
            // connect false at the end of the text, giving final.
            if (prevConnect && connect) {
              ch = shape.getMedial();
              ret += ch;
              prevConnect = true;
            } else {
              // Joined from behind, but the next character does not join back, so this letter ends
              // its run and prevConnect is cleared.
              if (prevConnect && !connect) {
                ch = shape.getFinal();
                ret += ch;
                prevConnect = false;
              } else if (!prevConnect && connect) {
                ch = shape.getInitial();
                prevConnect = true;
                ret += ch;
              } else {
                ch = shape.getIsolated();
                ret += ch;
                prevConnect = false;
              }
            }
            break;
          }
          // L characters look only at the next character: initial form when it joins back,
          // isolated otherwise. prevConnect is ignored.
          case L: {
            if (connect) {
              ch = shape.getInitial();
              ret += ch;
              prevConnect = true;
            } else {
              ch = shape.getIsolated();
              ret += ch;
              prevConnect = false;
            }
            break;

          }
          // U characters pass through unchanged and end any joining run.
          case U: {
            ch = shape.getCharacter();
            ret += ch;
            prevConnect = false;
            break;
          }
          // T marks are copied and prevConnect is left as it was, so the letter after the mark
          // still sees whether the letter before it joins forward.
          case T: {
            ch = shape.getCharacter();
            ret += ch;
            break;
          }
          // C characters pass through unchanged but keep the run open for the next letter.
          case C: {
            ch = shape.getCharacter();
            ret += ch;
            prevConnect = true;
            break;
          }
          // Only reached for a joining type other than R, D, L, U, T and C. Nothing is appended
          // and prevConnect keeps its value.
          default: {
            // any other joining type is dropped from the output
          }
        }
      }
      else {
        // Characters not in the table are copied verbatim and break joining, which matches
        // connectsAfter treating them as non-joining.
        ret += ch;
        prevConnect = false;
      }
    }
    // Every branch above except the default appends exactly one char. The output therefore has the
    // same length as the input unless some row reports an unlisted joining type.
    return ret;
  }

}
