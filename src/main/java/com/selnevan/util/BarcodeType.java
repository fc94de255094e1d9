package com.selnevan.util;

/**
 * The kinds of code the scanner reads.
 */
public enum BarcodeType {
    /** One-dimensional barcodes: Codabar, Code 39/93/128, EAN, ITF, UPC, RSS. */
    ONE_DIMENSION
}
