/*
 * Holds one mutable static flag, false at start, shared across the whole process.
 */
package com.soldedor.buzhigk.application;

/**
 * 全局参数
 */
public final class GlobalParam {
    public static boolean isUseBottle = false;
}
