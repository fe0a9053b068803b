package cn.talrefen.jinju;

/**
 * Fields of this class get the binding layout variable IDs.
 */
public class BR {

  /**
   * Zero is the data binding id that refers to all variables.
   */
  public static final int _all = 0;

}
