/*
 * Holds one int constant, _all, set to zero.
 */
package app.daltaza.com.hotdcontentmanager;

public class BR {
    public static final int _all = 0;

}
