/*
 * Publishes int arrays together with int constants that give positions inside those arrays, all
 * assigned in one static initializer so they are fixed once the class is initialized. A caller
 * indexes an array with a constant named after it; for example, attrsFifth[attrsFifthIndex5]
 * yields 2130968936. Each index constant equals the number at the end of its name, and every
 * array, checked one by one, holds its values in strictly ascending order with no repeats. The
 * fields are set in the initializer rather than in their declarations, so they are not
 * compile-time constants, and readers fetch them at run time instead of copying them in.
 */
package app.res;

// Attribute arrays and the positions of single attributes within them.
public abstract class StyleableIds {
  /**
   * Positions come in sets named after one array each, and a set covers every slot of its array:
   * attrsFifteenthIndex0 to attrsFifteenthIndex3 span the four entries of attrsFifteenth, whose
   * slot 1 holds 2130968636.
   */
  public static final int attrsFifteenthIndex1;

  /**
   * attrsThirtySeventh has sixteen entries, so its set runs 0 to 15;
   * attrsThirtySeventh[attrsThirtySeventhIndex10] reads 2130968843.
   */
  public static final int attrsThirtySeventhIndex10;

  /**
   * attrsFiftySixth has twenty-five entries, so its set runs 0 to 24, the longest full set among
   * these constants.
   */
  public static final int attrsFiftySixthIndex10;

  public static final int attrsFifteenthIndex2;

  public static final int attrsThirtySeventhIndex11;

  public static final int attrsFiftySixthIndex11;

  public static final int attrsFifteenthIndex3;

  public static final int attrsThirtySeventhIndex12;

  public static final int attrsFiftySixthIndex12;

  public static final int attrsThirtySeventhIndex13;

  public static final int attrsFiftySixthIndex13;

  public static final int attrsThirtySeventhIndex14;

  public static final int attrsFiftySixthIndex14;

  public static final int attrsThirtySeventhIndex15;

  public static final int attrsFiftySixthIndex15;

  /**
   * Past 15 only the attrsFiftySixth set goes on, since 15 is the last slot of attrsThirtySeventh.
   */
  public static final int attrsFiftySixthIndex16;

  public static final int attrsFiftySixthIndex17;

  public static final int attrsFiftySixthIndex18;

  public static final int attrsFiftySixthIndex19;

  public static final int attrsFiftySixthIndex20;

  public static final int attrsFiftySixthIndex21;

  /**
   * attrsFortyThird has twelve entries, slots 0 to 11; slot 3 holds 2130968783.
   */
  public static final int attrsFortyThirdIndex0;

  /**
   * attrsFiftySixth[attrsFiftySixthIndex22] is 2130969069, not 2130969068: the array steps from
   * 2130969067 at slot 21 straight to 2130969069, so slot numbers cannot be worked out from the
   * values alone.
   */
  public static final int attrsFiftySixthIndex22;

  public static final int attrsFortyThirdIndex1;

  public static final int attrsFiftySixthIndex23;

  public static final int attrsFortyThirdIndex2;

  /**
   * Slot 24 is the last in attrsFiftySixth; any larger index throws ArrayIndexOutOfBoundsException
   * at the read.
   */
  public static final int attrsFiftySixthIndex24;

  public static final int attrsFortyThirdIndex3;

  /**
   * attrsTwentyEighth has thirteen entries, slots 0 to 12; slot 12 holds its last value,
   * 2130969139.
   */
  public static final int attrsTwentyEighthIndex0;

  public static final int attrsFortyThirdIndex4;

  public static final int attrsTwentyEighthIndex1;

  public static final int attrsFortyThirdIndex5;

  public static final int attrsTwentyEighthIndex2;

  public static final int attrsFortyThirdIndex6;

  /**
   * attrsFiftyNinth has three entries, so slots 0 to 2 cover it; slot 2 holds 2130968786.
   */
  public static final int attrsFiftyNinthIndex0;

  public static final int attrsTwentyEighthIndex3;

  public static final int attrsFortyThirdIndex7;

  public static final int attrsFiftyNinthIndex1;

  public static final int attrsTwentyEighthIndex4;

  public static final int attrsFortyThirdIndex8;

  public static final int attrsFiftyNinthIndex2;

  public static final int attrsTwentyEighthIndex5;

  public static final int attrsFortyThirdIndex9;

  public static final int attrsTwentyEighthIndex6;

  /**
   * Slot 11 is the last of attrsFortyThird and holds 2130968964.
   */
  public static final int attrsFortyThirdIndex10;

  public static final int attrsTwentyEighthIndex7;

  public static final int attrsFortyThirdIndex11;

  public static final int attrsTwentyEighthIndex8;

  public static final int attrsTwentyEighthIndex9;

  public static final int attrsTwentyEighthIndex10;

  public static final int attrsTwentyEighthIndex11;

  public static final int attrsTwentyEighthIndex12;

  /**
   * attrsFortyEighth, attrsTwentyNinth and attrsFortyNinth each hold one value, so index 0 is
   * their only slot, reading 2130968853, 2130968634 and 2130968637 in that order.
   */
  public static final int attrsFortyEighthIndex0;

  public static final int attrsTwentyNinthIndex0;

  public static final int attrsFortyNinthIndex0;

  /**
   * attrsFifth has six entries, slots 0 to 5; attrsFifth[attrsFifthIndex2] is 16844096.
   */
  public static final int attrsFifthIndex0;

  public static final int attrsFifthIndex1;

  public static final int attrsFifthIndex2;

  /**
   * attrsThirtyThird and attrsFiftySecond both have three entries, so their sets stop at 2;
   * attrsThirtyThird[attrsThirtyThirdIndex2] is 2130968822.
   */
  public static final int attrsThirtyThirdIndex0;

  /**
   * A slot number only makes sense with its own array: attrsFiftySecond[1] is 2130968783, but slot
   * 1 of attrsFortyThird is 16842973.
   */
  public static final int attrsFiftySecondIndex0;

  public static final int attrsFifthIndex3;

  public static final int attrsThirtyThirdIndex1;

  public static final int attrsFiftySecondIndex1;

  public static final int attrsFifthIndex4;

  public static final int attrsThirtyThirdIndex2;

  public static final int attrsFiftySecondIndex2;

  public static final int attrsFifthIndex5;

  /**
   * attrsSeventh has two entries; slots 0 and 1 read 2130968934 and 2130968935.
   */
  public static final int attrsSeventhIndex0;

  public static final int attrsSeventhIndex1;

  /**
   * The attrsThirtySeventh and attrsFiftySixth sets share the numbers 0 to 15 but read different
   * arrays: slot 0 gives 16843191 in the first and 2130969046 in the second.
   */
  public static final int attrsThirtySeventhIndex0;

  public static final int attrsFiftySixthIndex0;

  public static final int attrsThirtySeventhIndex1;

  public static final int attrsFiftySixthIndex1;

  public static final int attrsThirtySeventhIndex2;

  public static final int attrsFiftySixthIndex2;

  public static final int attrsThirtySeventhIndex3;

  public static final int attrsFiftySixthIndex3;

  public static final int attrsThirtySeventhIndex4;

  public static final int attrsFiftySixthIndex4;

  public static final int attrsThirtySeventhIndex5;

  public static final int attrsFiftySixthIndex5;

  public static final int attrsThirtySeventhIndex6;

  public static final int attrsFiftySixthIndex6;

  public static final int attrsThirtySeventhIndex7;

  public static final int attrsFiftySixthIndex7;

  public static final int attrsThirtySeventhIndex8;

  public static final int attrsFiftySixthIndex8;

  /**
   * attrsFifteenth[attrsFifteenthIndex0] is 2130968635, the smallest of its four values.
   */
  public static final int attrsFifteenthIndex0;

  public static final int attrsThirtySeventhIndex9;

  public static final int attrsFiftySixthIndex9;

  /**
   * Twenty-nine values with no slot constants here; 2130968626, 2130968627, 2130968826, 2130969040
   * and 2130969120 also appear in attrsSecond.
   */
  public static final int[] attrsMain;

  /**
   * One-entry arrays: 16842931 also opens attrsTwentyFifth and attrsThirtyFifth, and 16843071
   * opens attrsSeventeenth.
   */
  public static final int[] androidAttrsOne;

  public static final int[] androidAttrsTwo;

  /**
   * The final modifier fixes only which array each field refers to. The slot constants above
   * assume the element order set in the initializer, so moving an element changes what every
   * matching constant reads.
   */
  public static final int[] attrsSecond;

  public static final int[] attrsThird;

  public static final int[] attrsFourth;

  public static final int[] attrsFifth;

  public static final int[] attrsSixth;

  public static final int[] attrsSeventh;

  public static final int[] attrsEighth;

  public static final int[] attrsNinth;

  public static final int[] attrsTenth;

  public static final int[] attrsEleventh;

  public static final int[] attrsTwelfth;

  public static final int[] attrsThirteenth;

  public static final int[] attrsFourteenth;

  public static final int[] attrsFifteenth;

  public static final int[] attrsSixteenth;

  public static final int[] attrsSeventeenth;

  public static final int[] attrsEighteenth;

  public static final int[] attrsNineteenth;

  public static final int[] attrsTwentieth;

  public static final int[] attrsTwentyFirst;

  public static final int[] attrsTwentySecond;

  public static final int[] attrsTwentyThird;

  public static final int[] attrsTwentyFourth;

  public static final int[] attrsTwentyFifth;

  public static final int[] attrsTwentySixth;

  public static final int[] attrsTwentySeventh;

  public static final int[] attrsTwentyEighth;

  public static final int[] attrsTwentyNinth;

  public static final int[] attrsThirtieth;

  public static final int[] attrsThirtyFirst;

  public static final int[] attrsThirtySecond;

  public static final int[] attrsThirtyThird;

  public static final int[] attrsThirtyFourth;

  public static final int[] attrsThirtyFifth;

  public static final int[] attrsThirtySixth;

  public static final int[] attrsThirtySeventh;

  public static final int[] attrsThirtyEighth;

  public static final int[] attrsThirtyNinth;

  public static final int[] attrsFortieth;

  public static final int[] attrsFortyFirst;

  public static final int[] attrsFortySecond;

  public static final int[] attrsFortyThird;

  public static final int[] attrsFortyFourth;

  public static final int[] attrsFortyFifth;

  public static final int[] attrsFortySixth;

  public static final int[] attrsFortySeventh;

  public static final int[] attrsFortyEighth;

  public static final int[] attrsFortyNinth;

  public static final int[] attrsFiftieth;

  public static final int[] attrsFiftyFirst;

  public static final int[] attrsFiftySecond;

  public static final int[] attrsFiftyThird;

  public static final int[] attrsFiftyFourth;

  public static final int[] attrsFiftyFifth;

  public static final int[] attrsFiftySixth;

  public static final int[] attrsFiftySeventh;

  public static final int[] attrsFiftyEighth;

  public static final int[] attrsFiftyNinth;

  public static final int[] attrsSixtieth;

  public static final int[] attrsSixtyFirst;

  public static final int[] attrsSixtySecond;

  public static final int[] attrsSixtyThird;

  static {
    // The slot constants are set in interleaved order. No assignment reads another, so the order
    // is free, and each literal equals the number that closes its name.
    attrsFifteenthIndex1 = 1;
    attrsThirtySeventhIndex10 = 10;
    attrsFiftySixthIndex10 = 10;
    attrsFifteenthIndex2 = 2;
    attrsThirtySeventhIndex11 = 11;
    attrsFiftySixthIndex11 = 11;
    attrsFifteenthIndex3 = 3;
    attrsThirtySeventhIndex12 = 12;
    attrsFiftySixthIndex12 = 12;
    attrsThirtySeventhIndex13 = 13;
    attrsFiftySixthIndex13 = 13;
    attrsThirtySeventhIndex14 = 14;
    attrsFiftySixthIndex14 = 14;
    attrsThirtySeventhIndex15 = 15;
    attrsFiftySixthIndex15 = 15;
    attrsFiftySixthIndex16 = 16;
    attrsFiftySixthIndex17 = 17;
    attrsFiftySixthIndex18 = 18;
    attrsFiftySixthIndex19 = 19;
    attrsFiftySixthIndex20 = 20;
    attrsFiftySixthIndex21 = 21;
    // The attrsFortyThird set starts here and reaches 11 a few lines down.
    attrsFortyThirdIndex0 = 0;
    attrsFiftySixthIndex22 = 22;
    attrsFortyThirdIndex1 = 1;
    attrsFiftySixthIndex23 = 23;
    attrsFortyThirdIndex2 = 2;
    attrsFiftySixthIndex24 = 24;
    attrsFortyThirdIndex3 = 3;
    // The attrsTwentyEighth set starts here and reaches 12.
    attrsTwentyEighthIndex0 = 0;
    attrsFortyThirdIndex4 = 4;
    attrsTwentyEighthIndex1 = 1;
    attrsFortyThirdIndex5 = 5;
    attrsTwentyEighthIndex2 = 2;
    attrsFortyThirdIndex6 = 6;
    // attrsFiftyNinth gets its full range, 0 to 2, over this line and two more below.
    attrsFiftyNinthIndex0 = 0;
    attrsTwentyEighthIndex3 = 3;
    attrsFortyThirdIndex7 = 7;
    attrsFiftyNinthIndex1 = 1;
    attrsTwentyEighthIndex4 = 4;
    attrsFortyThirdIndex8 = 8;
    attrsFiftyNinthIndex2 = 2;
    attrsTwentyEighthIndex5 = 5;
    attrsFortyThirdIndex9 = 9;
    attrsTwentyEighthIndex6 = 6;
    attrsFortyThirdIndex10 = 10;
    attrsTwentyEighthIndex7 = 7;
    attrsFortyThirdIndex11 = 11;
    attrsTwentyEighthIndex8 = 8;
    attrsTwentyEighthIndex9 = 9;
    attrsTwentyEighthIndex10 = 10;
    attrsTwentyEighthIndex11 = 11;
    attrsTwentyEighthIndex12 = 12;
    // One-entry arrays get only slot 0.
    attrsFortyEighthIndex0 = 0;
    attrsTwentyNinthIndex0 = 0;
    attrsFortyNinthIndex0 = 0;
    // The attrsFifth set runs 0 to 5 across the following lines, interleaved with the three-entry
    // sets of attrsThirtyThird and attrsFiftySecond.
    attrsFifthIndex0 = 0;
    attrsFifthIndex1 = 1;
    attrsFifthIndex2 = 2;
    attrsThirtyThirdIndex0 = 0;
    attrsFiftySecondIndex0 = 0;
    attrsFifthIndex3 = 3;
    attrsThirtyThirdIndex1 = 1;
    attrsFiftySecondIndex1 = 1;
    attrsFifthIndex4 = 4;
    attrsThirtyThirdIndex2 = 2;
    attrsFiftySecondIndex2 = 2;
    attrsFifthIndex5 = 5;
    attrsSeventhIndex0 = 0;
    attrsSeventhIndex1 = 1;
    // The low slots of attrsThirtySeventh and attrsFiftySixth are filled in matching pairs, 0
    // through 9, completing both sets started at the top of the block.
    attrsThirtySeventhIndex0 = 0;
    attrsFiftySixthIndex0 = 0;
    attrsThirtySeventhIndex1 = 1;
    attrsFiftySixthIndex1 = 1;
    attrsThirtySeventhIndex2 = 2;
    attrsFiftySixthIndex2 = 2;
    attrsThirtySeventhIndex3 = 3;
    attrsFiftySixthIndex3 = 3;
    attrsThirtySeventhIndex4 = 4;
    attrsFiftySixthIndex4 = 4;
    attrsThirtySeventhIndex5 = 5;
    attrsFiftySixthIndex5 = 5;
    attrsThirtySeventhIndex6 = 6;
    attrsFiftySixthIndex6 = 6;
    attrsThirtySeventhIndex7 = 7;
    attrsFiftySixthIndex7 = 7;
    attrsThirtySeventhIndex8 = 8;
    attrsFiftySixthIndex8 = 8;
    attrsFifteenthIndex0 = 0;
    attrsThirtySeventhIndex9 = 9;
    attrsFiftySixthIndex9 = 9;
    // Arrays are built after every slot constant. Class initialization runs this block once and
    // holds other threads until it ends, so no reader sees a field half set.
    attrsMain = new int[]{
      2130968626, 2130968627, 2130968628, 2130968739, 2130968740, 
      2130968741, 2130968742, 2130968743, 2130968744, 2130968758, 
      2130968763, 2130968764, 2130968783, 2130968826, 2130968831, 
      2130968836, 2130968837, 2130968839, 2130968851, 2130968861, 
      2130968955, 2130968968, 2130968985, 2130968989, 2130968990, 
      2130969037, 2130969040, 2130969110, 2130969120
    };
    androidAttrsOne = new int[]{
      16842931
    };
    androidAttrsTwo = new int[]{
      16843071
    };
    // attrsSecond shares five of its six values with attrsMain; only 2130968716 is absent from
    // attrsMain.
    attrsSecond = new int[]{
      2130968626, 2130968627, 2130968716, 2130968826, 2130969040, 
      2130969120
    };
    attrsThird = new int[]{
      2130968789, 2130968852
    };
    // 16842994, at slot 0 here, sits at slot 1 of both attrsFiftyFifth and attrsSixtyThird.
    attrsFourth = new int[]{
      16842994, 2130968662, 2130968663, 2130968943, 2130968944, 
      2130968965, 2130969013, 2130969014
    };
    // Read through attrsFifthIndex0 to Index5; slots 0 to 2 hold the three smaller numbers and
    // slots 3 to 5 the larger ones, so slot 3 is 2130968783.
    attrsFifth = new int[]{
      16842964, 16843919, 16844096, 2130968783, 2130968790, 
      2130968936
    };
    // Four consecutive values, 2130969027 to 2130969030, without slot constants.
    attrsSixth = new int[]{
      2130969027, 2130969028, 2130969029, 2130969030
    };
    // Read through attrsSeventhIndex0 and attrsSeventhIndex1.
    attrsSeventh = new int[]{
      2130968934, 2130968935
    };
    attrsEighth = new int[]{
      16843033, 2130969024, 2130969108, 2130969109
    };
    attrsNinth = new int[]{
      16843074, 2130969105, 2130969106, 2130969107
    };
    // 16842804, the first value here, also opens attrsEleventh, attrsEighteenth and
    // attrsFiftyNinth.
    attrsTenth = new int[]{
      16842804, 16843117, 16843118, 16843119, 16843120, 
      16843666, 16843667
    };
    // Twenty-one values; attrsEleventh contains all four of attrsFiftySeventh's last values,
    // 2130968812, 2130968820, 2130969072 and 2130969098, though not at the same slots.
    attrsEleventh = new int[]{
      16842804, 2130968621, 2130968622, 2130968623, 2130968624, 
      2130968625, 2130968768, 2130968769, 2130968770, 2130968771, 
      2130968773, 2130968774, 2130968775, 2130968776, 2130968809, 
      2130968812, 2130968820, 2130968869, 2130968937, 2130969072, 
      2130969098
    };
    // The largest array, at 125 values. The run has gaps: 2130968589 is missing between 2130968588
    // and 2130968590 and appears in attrsFortyFirst instead, so a value's slot cannot be computed
    // from its number.
    attrsTwelfth = new int[]{
      16842839, 16842926, 2130968576, 2130968577, 2130968578, 
      2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 
      2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 
      2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 
      2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 
      2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 
      2130968605, 2130968606, 2130968609, 2130968610, 2130968611, 
      2130968612, 2130968613, 2130968620, 2130968641, 2130968655, 
      2130968656, 2130968657, 2130968658, 2130968659, 2130968665, 
      2130968666, 2130968684, 2130968689, 2130968722, 2130968723, 
      2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 
      2130968729, 2130968730, 2130968733, 2130968751, 2130968760, 
      2130968761, 2130968762, 2130968765, 2130968767, 2130968778, 
      2130968779, 2130968780, 2130968781, 2130968782, 2130968836, 
      2130968850, 2130968939, 2130968940, 2130968941, 2130968942, 
      2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 
      2130968950, 2130968951, 2130968952, 2130968953, 2130968976, 
      2130968977, 2130968978, 2130968984, 2130968986, 2130968993, 
      2130968994, 2130968995, 2130968996, 2130969005, 2130969006, 
      2130969007, 2130969008, 2130969021, 2130969022, 2130969044, 
      2130969083, 2130969084, 2130969085, 2130969086, 2130969088, 
      2130969089, 2130969090, 2130969091, 2130969094, 2130969095, 
      2130969122, 2130969123, 2130969124, 2130969125, 2130969141, 
      2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 
      2130969148, 2130969149, 2130969150, 2130969151, 2130969152
    };
    // attrsThirteenth begins with 2130968629, which also sits at slot 0 of attrsTwentyEighth and
    // slot 4 of attrsThirtySeventh.
    attrsThirteenth = new int[]{
      2130968629, 2130968798, 2130968799, 2130968800, 2130968801, 
      2130968832
    };
    // 2130968783, first here, turns up in six arrays at different slots: 12 in attrsMain, 3 in
    // attrsFifth, attrsTwentyEighth and attrsFortyThird, and 1 in attrsFiftySecond.
    attrsFourteenth = new int[]{
      2130968783, 2130968855, 2130968857, 2130968859, 2130968860, 
      2130968864, 2130968865, 2130968866, 2130968868, 2130968964
    };
    // Read through attrsFifteenthIndex0 to Index3. Slot 2 is 2130968638, because 2130968637 is
    // left out here and stands alone in attrsFortyNinth.
    attrsFifteenth = new int[]{
      2130968635, 2130968636, 2130968638, 2130968639
    };
    attrsSixteenth = new int[]{
      2130968614
    };
    // Thirteen values; 16843072 at slot 1 also sits at slot 1 of attrsSixtieth.
    attrsSeventeenth = new int[]{
      16843071, 16843072, 2130968676, 2130968677, 2130968678, 
      2130968679, 2130968680, 2130968681, 2130968745, 2130968746, 
      2130968747, 2130968748, 2130968749
    };
    // Thirty-four values; 2130968998 and 2130969011 here also sit at slots 10 and 11 of
    // attrsTwentyEighth.
    attrsEighteenth = new int[]{
      16842804, 16842923, 16843039, 16843087, 16843237, 
      2130968686, 2130968687, 2130968688, 2130968690, 2130968691, 
      2130968692, 2130968694, 2130968695, 2130968696, 2130968697, 
      2130968698, 2130968699, 2130968704, 2130968705, 2130968706, 
      2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 
      2130968714, 2130968715, 2130968830, 2130968840, 2130968844, 
      2130968998, 2130969011, 2130969096, 2130969099
    };
    attrsNineteenth = new int[]{
      2130968685, 2130968700, 2130968701, 2130968702, 2130969015, 
      2130969016
    };
    // attrsTwentieth ends with 2130969110, 2130969111 and 2130969121; 2130969110 also appears in
    // attrsMain and attrsSixtieth.
    attrsTwentieth = new int[]{
      2130968719, 2130968720, 2130968750, 2130968791, 2130968792, 
      2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 
      2130969000, 2130969002, 2130969032, 2130969110, 2130969111, 
      2130969121
    };
    attrsTwentyFirst = new int[]{
      2130968879, 2130968880
    };
    attrsTwentySecond = new int[]{
      16843173, 16843551, 2130968615
    };
    attrsTwentyThird = new int[]{
      16843015, 2130968660, 2130968667, 2130968668
    };
    attrsTwentyFourth = new int[]{
      2130968867, 2130969031
    };
    attrsTwentyFifth = new int[]{
      16842931, 2130968876, 2130968877, 2130968878, 2130968922, 
      2130968931, 2130968932
    };
    // The same two values as the first two slots of attrsThirtyNinth.
    attrsTwentySixth = new int[]{
      2130968644, 2130968645
    };
    attrsTwentySeventh = new int[]{
      2130968618, 2130968619, 2130968631, 2130968721, 2130968772, 
      2130968823, 2130969020, 2130969101
    };
    // Thirteen values read through the Index0 to Index12 constants;
    // attrsTwentyEighth[attrsTwentyEighthIndex6] is 2130968830.
    attrsTwentyEighth = new int[]{
      2130968629, 2130968630, 2130968640, 2130968783, 2130968802, 
      2130968803, 2130968830, 2130968838, 2130968962, 2130968988, 
      2130968998, 2130969011, 2130969139
    };
    // Its one value is read by attrsTwentyNinthIndex0.
    attrsTwentyNinth = new int[]{
      2130968634
    };
    attrsThirtieth = new int[]{
      2130968862, 2130968938
    };
    attrsThirtyFirst = new int[]{
      2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 
      2130968818
    };
    attrsThirtySecond = new int[]{
      16844082, 16844083, 16844095, 16844143, 16844144, 
      2130968811, 2130968819, 2130968820, 2130968821, 2130969130
    };
    // Read through attrsThirtyThirdIndex0 to Index2; slot 0 is 16843017.
    attrsThirtyThird = new int[]{
      16843017, 16843264, 2130968822
    };
    attrsThirtyFourth = new int[]{
      16842927, 16842948, 16843046, 16843047, 16843048, 
      2130968764, 2130968766, 2130968963, 2130969010
    };
    attrsThirtyFifth = new int[]{
      16842931, 16842996, 16842997, 16843137
    };
    attrsThirtySixth = new int[]{
      16843436, 16843437
    };
    // Sixteen values read through attrsThirtySeventhIndex0 to Index15; its last two equal the
    // whole of attrsThirtyEighth.
    attrsThirtySeventh = new int[]{
      16843191, 16843192, 16843193, 16843194, 2130968629, 
      2130968630, 2130968753, 2130968839, 2130968841, 2130968842, 
      2130968843, 2130968845, 2130968846, 2130968998, 2130969033, 
      2130969034
    };
    attrsThirtyEighth = new int[]{
      2130969033, 2130969034
    };
    // Thirty-two values; it holds 2130969068, the value that attrsFiftySixth skips, and opens with
    // the two values of attrsTwentySixth.
    attrsThirtyNinth = new int[]{
      2130968644, 2130968645, 2130968693, 2130968703, 2130968707, 
      2130968722, 2130968723, 2130968729, 2130968730, 2130968732, 
      2130968782, 2130968810, 2130968958, 2130968959, 2130968969, 
      2130969001, 2130969017, 2130969068, 2130969073, 2130969074, 
      2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 
      2130969080, 2130969081, 2130969082, 2130969087, 2130969092, 
      2130969093, 2130969097
    };
    // Every value here also appears in attrsFortyFirst, apart from 16843232.
    attrsFortieth = new int[]{
      16842766, 16842960, 16843156, 16843230, 16843231, 
      16843232
    };
    // Twenty-three values; 2130968589 here is the one attrsTwelfth skips.
    attrsFortyFirst = new int[]{
      16842754, 16842766, 16842960, 16843014, 16843156, 
      16843230, 16843231, 16843233, 16843234, 16843235, 
      16843236, 16843237, 16843375, 2130968589, 2130968607, 
      2130968608, 2130968616, 2130968738, 2130968845, 2130968846, 
      2130968970, 2130969009, 2130969126
    };
    attrsFortySecond = new int[]{
      16842926, 16843052, 16843053, 16843054, 16843055, 
      16843056, 16843057, 2130968987, 2130969035
    };
    // Read through attrsFortyThirdIndex0 to Index11; attrsFortyThird[attrsFortyThirdIndex6] is
    // 2130968856.
    attrsFortyThird = new int[]{
      16842964, 16842973, 16843039, 2130968783, 2130968825, 
      2130968855, 2130968856, 2130968858, 2130968860, 2130968863, 
      2130968866, 2130968964
    };
    attrsFortyFourth = new int[]{
      16843126, 16843465, 2130968971
    };
    attrsFortyFifth = new int[]{
      2130969026
    };
    attrsFortySixth = new int[]{
      2130968972, 2130968975
    };
    attrsFortySeventh = new int[]{
      16842948, 16842993, 2130968804, 2130968805, 2130968806, 
      2130968807, 2130968808, 2130968875, 2130968997, 2130969019, 
      2130969025
    };
    // Read by attrsFortyEighthIndex0, its only slot.
    attrsFortyEighth = new int[]{
      2130968853
    };
    // Read by attrsFortyNinthIndex0, its only slot.
    attrsFortyNinth = new int[]{
      2130968637
    };
    attrsFiftieth = new int[]{
      16842970, 16843039, 16843296, 16843364, 2130968709, 
      2130968734, 2130968759, 2130968824, 2130968847, 2130968874, 
      2130968991, 2130968992, 2130969003, 2130969004, 2130969036, 
      2130969041, 2130969142
    };
    attrsFiftyFirst = new int[]{
      2130969017, 2130969018
    };
    // Read through attrsFiftySecondIndex0 to Index2; slot 0 holds 16843039, which is at slot 2 of
    // attrsFortyThird.
    attrsFiftySecond = new int[]{
      16843039, 2130968783, 2130968960
    };
    attrsFiftyThird = new int[]{
      16842930, 16843126, 16843131, 16843362, 2130968985
    };
    attrsFiftyFourth = new int[]{
      16843044, 16843045, 16843074, 2130969012, 2130969023, 
      2130969042, 2130969043, 2130969045, 2130969102, 2130969103, 
      2130969104, 2130969127, 2130969128, 2130969129
    };
    attrsFiftyFifth = new int[]{
      16842754, 16842994, 16843087
    };
    // Twenty-five values read through attrsFiftySixthIndex0 to Index24. Slot n holds 2130969046
    // plus n for n up to 21, and 2130969047 plus n from 22 on.
    attrsFiftySixth = new int[]{
      2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 
      2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 
      2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 
      2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 
      2130969066, 2130969067, 2130969069, 2130969070, 2130969071
    };
    // 16842906, at slot 4 here, is also slot 0 of attrsFiftyEighth.
    attrsFiftySeventh = new int[]{
      16842901, 16842902, 16842903, 16842904, 16842906, 
      16842907, 16843105, 16843106, 16843107, 16843108, 
      16843692, 16844165, 2130968812, 2130968820, 2130969072, 
      2130969098
    };
    attrsFiftyEighth = new int[]{
      16842906, 16843088, 2130968646, 2130968647, 2130968648, 
      2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 
      2130968654, 2130968754, 2130968755, 2130968756, 2130968757, 
      2130968787, 2130968788, 2130968827, 2130968828, 2130968829, 
      2130968833, 2130968834, 2130968835, 2130968979, 2130968980, 
      2130968981, 2130968982, 2130968983
    };
    // Read through attrsFiftyNinthIndex0 to Index2; slot 0 is 16842804.
    attrsFiftyNinth = new int[]{
      16842804, 2130968785, 2130968786
    };
    // Thirty values; 2130968739 to 2130968744 here also fill slots 3 to 8 of attrsMain.
    attrsSixtieth = new int[]{
      16842927, 16843072, 2130968661, 2130968717, 2130968718, 
      2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 
      2130968744, 2130968955, 2130968956, 2130968961, 2130968964, 
      2130968966, 2130968967, 2130968985, 2130969037, 2130969038, 
      2130969039, 2130969110, 2130969112, 2130969113, 2130969114, 
      2130969115, 2130969116, 2130969117, 2130969118, 2130969119
    };
    attrsSixtyFirst = new int[]{
      16842752, 16842970, 2130968973, 2130968974, 2130969100
    };
    // 2130968629 and 2130968630 here are also slots 0 and 1 of attrsTwentyEighth.
    attrsSixtySecond = new int[]{
      16842964, 2130968629, 2130968630
    };
    // The last array built; the static block ends after it, and only then does class
    // initialization complete for other code.
    attrsSixtyThird = new int[]{
      16842960, 16842994, 16842995
    };
  }
}
