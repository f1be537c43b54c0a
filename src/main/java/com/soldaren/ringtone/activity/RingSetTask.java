package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.RingSetter;

/**
 * Does nothing when type is 0. Otherwise it passes the type mask, with the ring data and list id
 * read from the dialog at run time.
 */
class RingSetTask implements Runnable {

    final SetRingOkListener owner;
    final int type;

    RingSetTask(SetRingOkListener owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void run() {
        if (type != 0) {
            RingSetter.peekInstance().setRingForType(type, owner.dialog.ringData, owner.dialog.listId);
        }
    }
}
