package com.oblario.brandboost;

public class BrandBoostAPI {

    /**
     * Where an ad sits on the game's screen.
     */
    public enum Position {
        /**
         * gravityOf maps each position; Center and anything else are centred.
         */
        North, Northeast, East, Southeast, South, Southwest, West, Northwest, Center
    }
}
