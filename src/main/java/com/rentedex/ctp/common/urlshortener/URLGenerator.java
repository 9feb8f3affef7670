package com.rentedex.ctp.common.urlshortener;

public final class URLGenerator {

  // Define our alphabet
  public static final String ALPHABET = "4z3h5dys7p8w9bvfjck6m2ngqrtx";

  // Define the base of our alphabet
  public static final int BASE = ALPHABET.length();

  /**
   * Converts the given number (referring to a number base 10) to our alphabet's numbering system.
   *
   * @param num
   *          number to be converted
   * @return converted number
   */
  public static String encode(int num) {
    StringBuilder str = new StringBuilder();
    int r = 0;
    // Zero or negative input yields "". Example: 29 = 1*28 + 1, so encode(29) is "zz".
    while (num > 0) {
      r = (num % BASE);
      str.insert(0, ALPHABET.charAt(r));
      num = (num / BASE);
    }
    return str.toString();
  }

  /**
   * Converts the given number (referring to our alphabet) to a number in base 10.
   *
   * @param str
   *          number to be converted
   * @return converted number
   */
  public static int decode(String str) {
    int num = 0;
    for (int i = 0; i < str.length(); i++) {
      // A character outside the alphabet adds -1. Seven or more characters can overflow int
      // silently, since 28^7 exceeds it.
      num = num * BASE + ALPHABET.indexOf(str.charAt(i));
    }
    return num;
  }


  private URLGenerator(){
  }

}
