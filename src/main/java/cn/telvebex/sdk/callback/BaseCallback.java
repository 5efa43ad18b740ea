package cn.telvebex.sdk.callback;

/**
 * Failure half of the SDK's callbacks; the message is ready to show to the player.
 */
public abstract class BaseCallback {
    public abstract void onFailure(String message);
}
