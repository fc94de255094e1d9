/*
 * Holds the app's custom permission names as string constants in the nested permission class, so
 * code can check or request them by name.
 */
package com.selnevan.star;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.selnevan.star.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.selnevan.star.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.selnevan.star.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.selnevan.star.permission.PUSH_WRITE_PROVIDER";
  }
}
