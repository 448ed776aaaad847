/*
 * Holds one process-wide manager that owns a UnitePinReceiver, registers it on the application
 * context for pin add and delete actions, and records per role whether a pin exists. init must run
 * with a non-null context before any broadcast can be delivered. The receiver then calls
 * setPinExistFlag, and callers read the result through getPinExistFlag.
 */
package com.ralvalor.unitepin.receiver;

import android.content.Context;
import android.content.IntentFilter;

import java.util.HashMap;

public class UnitePinReceiverManager {

    /**
     * Application context set by init; it stays null until init succeeds.
     */
    private Context mContext = null;
    private static UnitePinReceiverManager mInstance = null;

    //记录pin码状态标志
    public static final int PIN_EXIST_FLAG_INIT  = 0;
    public static final int PIN_EXIST_FLAG_EXIST = 1;
    public static final int PIN_EXIST_FLAG_DEL   = 2;

    //pinExistFlag,0表示尚未被写入，1表示存在，2表示被删除
    //key为role,value为标示
    private HashMap<Integer,Integer> pinExistFlagMap = new HashMap<Integer,Integer>();

    //广播接收对象
    private UnitePinReceiver receiver = null;

    /**
     * The receiver is created once with the singleton, so each registration uses that same
     * receiver object.
     */
    private UnitePinReceiverManager(){
        receiver = new UnitePinReceiver();
    }

    public static UnitePinReceiverManager getInstance(){
        if(mInstance == null){
            synchronized(UnitePinReceiverManager.class){
                // The check is repeated inside the class lock so that two threads racing past the
                // outer check build only one manager.
                if(mInstance == null){
                    mInstance = new UnitePinReceiverManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化广播
     *
     * @param context
     */
    public int init(Context context){
        int ret = 0;
        if( context == null){
            return -1;
        }

        // The application context is kept rather than the caller's, so the registration is tied to
        // the application and not to a shorter-lived component.
        mContext = context.getApplicationContext();

        // The result of registration is not checked, so init returns 0 whenever the context is
        // non-null.
        registerBroadcast(mContext);

        return ret;
    }

    /**
     * 注册广播
     *
     * @param context
     * @return
     */
    private int registerBroadcast(Context context){
        int ret = 0;
        if( context == null){
            return -1;
        }
        if(receiver == null){
            return ret;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(UnitePinReceiver.ACTION_SAFEPIN_DEL);
        filter.addAction(UnitePinReceiver.ACTION_SAFEPIN_ADD);
        // Registration goes through mContext, so init must assign it before this call.
        mContext.registerReceiver(receiver,filter);
        return ret;
    }

    /**
     * 设置pin是否存在标示
     *
     * @param role
     * @param flag UnitePinReceiverManager.PIN_EXIST_FLAG_INIT/PIN_EXIST_FLAG_EXIST/PIN_EXIST_FLAG_DEL
     */
    public void setPinExistFlag(int role ,int flag){
        // Writes lock on the class object, the same lock getInstance uses.
        synchronized(UnitePinReceiverManager.class){
            pinExistFlagMap.put(role, flag);
        }
    }

    /**
     * 获取pin是否存在标示
     *
     * @param role
     * @return
     */
    public int getPinExistFlag(int role){
        // A role with no recorded flag reads as PIN_EXIST_FLAG_INIT (0). For example, a role that
        // received ADD and then DEL reads 2, and a role never broadcast reads 0.
        Integer result = pinExistFlagMap.get(role);
        int ret  = 0;
        if(result == null){
            ret = PIN_EXIST_FLAG_INIT;
        }else{
            ret = result.intValue();
        }
        return ret;
    }
}
