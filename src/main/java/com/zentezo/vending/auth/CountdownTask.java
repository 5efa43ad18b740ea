/*
 * Background loop that posts message 30001 to the owner's CountdownHandler about once a second
 * while the static remainingSeconds stays positive. It then posts 30002 once, after the value
 * reaches zero or below.
 */
package com.zentezo.vending.auth;

import android.os.Message;

import com.zentezo.vending.billing.CountdownHandler;

/**
 * 短信下发后的倒计时
 */
class CountdownTask implements Runnable {
    final AuthEventHandler owner;

    CountdownTask(AuthEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (CountdownHandler.remainingSeconds > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 30001;
            owner.messenger.sendMessage(msg);

        }
        Message msg = new Message();
        msg.what = 30002;
        owner.messenger.sendMessage(msg);

    }
}
