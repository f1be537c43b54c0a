package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.RingSetter;

/**
 * Does nothing when simIndex is 0. Otherwise it passes simIndex, with the ring data and list id
 * read from the dialog at run time.
 */
class RingSetTask implements Runnable {

    final SetRingOkListener owner;
    final int simIndex;

    RingSetTask(SetRingOkListener owner, int sim) {
        this.owner = owner;
        this.simIndex = sim;
    }

    @Override
    public void run() {
        if (simIndex != 0) {
            RingSetter.peekInstance().setRingForType(simIndex, owner.dialog.ringData, owner.dialog.listId);
        }
    }
}
