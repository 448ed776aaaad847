/*
 * Turns pin add and delete broadcasts into per-role existence flags held by the shared
 * UnitePinReceiverManager instance, which creates this receiver and registers it for those two
 * actions.
 */
package com.ralvalor.unitepin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UnitePinReceiver extends BroadcastReceiver {

    public static final String ACTION_SAFEPIN_CHANGED  = "com.ralvalor.safepin.action.SAFEPIN_CHANGED";
    public static final String ACTION_SAFEPIN_DEL  = "com.ralvalor.safepin.action.SAFEPIN_DEL";
    public static final String ACTION_SAFEPIN_ADD  = "com.ralvalor.safepin.action.SAFEPIN_ADD";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the DEL and ADD actions change state; any other action leaves every flag untouched.
        if(intent.getAction().equals(ACTION_SAFEPIN_DEL)){
            int role = -1;
            try{
                // If the sender omits "role", the default -1 is used, so the flag is stored under
                // key -1.
                role = intent.getIntExtra("role", -1);
            }catch(Exception e){
                e.printStackTrace();
            }
            UnitePinReceiverManager.getInstance().setPinExistFlag(role, UnitePinReceiverManager.PIN_EXIST_FLAG_DEL);
        }else if(intent.getAction().equals(ACTION_SAFEPIN_ADD)){
            int role = -1;
            try{
                role = intent.getIntExtra("role", -1);
            }catch(Exception e){
                e.printStackTrace();
            }
            // Deletion and addition only overwrite the role's flag, so the latest broadcast for a
            // role wins.
            UnitePinReceiverManager.getInstance().setPinExistFlag(role, UnitePinReceiverManager.PIN_EXIST_FLAG_EXIST);
        }
    }

}
