/*
 * Declares an empty public class in the app's root package, with no members.
 */
package cn.talrefen.jinju;

public class DataBindingInfo {
}
