package cn.telvebex.gamebilling.view;

/**
 * Screen scale of the SDK's art: Image scales every bitmap it creates by sRatio (1 keeps the art's
 * own size).
 */
public class OpeningAnimation {
    /**
     * With 2, a 100x40 picture comes out 200x80.
     */
    public static float sRatio = 1.0f;
}
