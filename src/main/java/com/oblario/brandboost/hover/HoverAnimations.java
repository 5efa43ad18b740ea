/*
 * Builds the hover's slide-in animation, which moves the view from a point outside the game area
 * to where it is laid out. createSlideAnimation asks computeStartPoint for an offscreen offset
 * chosen by the hover's position and asks computeEndPoint for the resting offset. It then wraps
 * one translation between the two in an animation set. All points are pixel offsets from the
 * view's laid-out position.
 */
package com.oblario.brandboost.hover;

import android.util.Pair;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.oblario.brandboost.BrandBoostAPI;

public class HoverAnimations {


    /*

       Slide animation

       The component moves in from offscreen

     */

    public static AnimationSet createSlideAnimation(int gameSizeWidth,
                                                    int gameSizeHeight,
                                                    BrandBoostAPI.Position hoverPosition, HoverProperties hoverProperties) {

        // An end offset of (0,0) means the translation finishes with the view exactly at its
        // layout position.
        Pair<Integer,Integer> endPoint = computeEndPoint(gameSizeWidth, gameSizeHeight,
                hoverPosition, hoverProperties);
        Pair<Integer,Integer> startPoint = computeStartPoint(gameSizeWidth, gameSizeHeight,
                hoverPosition, hoverProperties);

        float fromXDelta = startPoint.first;
        float toXDelta = endPoint.first;

        float fromYDelta = startPoint.second;
        float toYDelta = endPoint.second;

        // slide in
        TranslateAnimation translateAnimation =
                new TranslateAnimation
                        ( Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, toXDelta,
                                Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, toYDelta
                        );
        // Animation.ABSOLUTE makes each delta a plain pixel offset from the view's own position,
        // so the pair values are used as they are; the slide lasts 600 ms.
        translateAnimation.setDuration(600);

        // With shareInterpolator set to false, the translation keeps its own interpolator instead
        // of using one set on the group.
        AnimationSet animation = new AnimationSet(false);

        animation.addAnimation(translateAnimation);

        return animation;
    }


    //********************************************************************************************
    // slide
    /*

     Given the size of the game area, and the desired position of the hover
     (relative to that area), compute the offscreen point the hover slides in from

     */

    private static Pair<Integer,Integer> computeStartPoint(int gameSizeWidth,
                                                    int gameSizeHeight,
                                                    BrandBoostAPI.Position hoverPosition, HoverProperties hoverProperties) {

        // Each axis is offset by the full game extent plus the hover's own size, which carries the
        // hover past the far edge from anywhere it rests inside the game area.
        int hoverWidth = hoverProperties.getWidth();
        int hoverHeight = hoverProperties.getHeight();

        int startPointX = 0;
        int startPointY = 0;

        // Each position slides in from its own side. For a 1080x1920 game and a 300x200 hover,
        // Northeast starts at (1380, -2120), up and to the right. Center shares North's path and
        // drops from straight above.
        if (hoverPosition == BrandBoostAPI.Position.North || hoverPosition == BrandBoostAPI.Position.Center) {
            startPointX = 0;
            startPointY = -(gameSizeHeight + hoverHeight);
        } else if (hoverPosition == BrandBoostAPI.Position.Northeast) {
            startPointX = gameSizeWidth + hoverWidth;
            startPointY = -(gameSizeHeight + hoverHeight);
        } else if (hoverPosition == BrandBoostAPI.Position.East) {
            startPointX = gameSizeWidth + hoverWidth;
            startPointY = 0;
        } else if (hoverPosition == BrandBoostAPI.Position.Southeast) {
            startPointX = gameSizeWidth + hoverWidth;
            startPointY = gameSizeHeight + hoverHeight;
        } else if (hoverPosition == BrandBoostAPI.Position.South) {
            startPointX = 0;
            startPointY = gameSizeHeight + hoverHeight;
        } else if (hoverPosition == BrandBoostAPI.Position.Southwest) {
            startPointX = -(gameSizeWidth + hoverWidth);
            startPointY = gameSizeHeight + hoverHeight;
        } else if (hoverPosition == BrandBoostAPI.Position.West) {
            startPointX = -(gameSizeWidth + hoverWidth);
            startPointY = 0;
        } else if (hoverPosition == BrandBoostAPI.Position.Northwest) {
            startPointX = -(gameSizeWidth + hoverWidth);
            startPointY = -(gameSizeHeight + hoverHeight);
        } else {
            // Any other value, including a null position, gives no start point.
            return null;
        }

        return new Pair<Integer, Integer>(startPointX, startPointY);
    }


    /**
     * Always the origin, so the view ends where it is laid out, whatever the sizes and position.
     */
    private static Pair<Integer,Integer> computeEndPoint(int gameSizeWidth,
                                                    int gameSizeHeight,
                                                    BrandBoostAPI.Position hoverPosition, HoverProperties hoverProperties) {
        int originX = 0;
        int originY = 0;

        return new Pair<Integer, Integer>(originX, originY);
    }

}
