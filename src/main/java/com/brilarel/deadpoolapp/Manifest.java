/*
 * Permission name constants; C2D_MESSAGE guards both sending and receiving the in-app notification
 * broadcast.
 */
package com.brilarel.deadpoolapp;

public final class Manifest 
{
    public static final class permission 
    {
        public static final java.lang.String C2D_MESSAGE = "com.brilarel.deadpoolapp.permission.C2D_MESSAGE";
        public static final java.lang.String SET_WALLPAPER = "android.permission.SET_WALLPAPER";
    }
}
