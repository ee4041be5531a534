package com.telvavan.dnc.common;

//This class is a static class storing temporary variable across different activity
public class RuntimeRegister {
    public static boolean inApp;
}
