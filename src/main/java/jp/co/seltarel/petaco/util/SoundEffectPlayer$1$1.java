/*
 * Task that releases the holder's soundPool on whichever thread runs it.
 */
package jp.co.seltarel.petaco.util;

class SoundEffectPlayer$1$1 implements Runnable {
    private SoundEffectPlayer holder;

    SoundEffectPlayer$1$1(SoundEffectPlayer soundPoolHolder) {
        this.holder = soundPoolHolder;
    }

    @Override
    public void run() {
        holder.soundPool.release();;
    }
}
