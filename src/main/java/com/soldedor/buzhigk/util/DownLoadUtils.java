/*
 * Declares an empty class with no fields or methods.
 */
package com.soldedor.buzhigk.util;

public class DownLoadUtils {

}
