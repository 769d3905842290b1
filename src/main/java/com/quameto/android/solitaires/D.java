package com.quameto.android.solitaires;

// The game flags; this build is the Klondike game.
public class D {
    /**
     * Plain static flags, so tests that set them must reset them afterwards.
     */
    public static boolean klondikeGame = true;
    public static boolean spideretteGame = false;
    public static boolean gladiatorGame = false;
    public static boolean pyramidGame = false;
}
