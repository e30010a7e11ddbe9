package com.netease.pris.msgcenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.alarm.AlarmSchedule;
import com.netease.alarm.AlarmService;
import com.netease.config.PrefConfig;
import com.netease.pris.activity.PullDataAlarmManager;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.notification.eventbus.ShowPushMessageEvent;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.pris.util.AndroidUtil;
import com.netease.service.pris.PRISService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MsgCenter
{

    private static String TAG = "msgCenter";

    private static MsgCenter instance = null;

    private PushInfo pushInfo;

    private boolean isSyncing = false;

    private boolean isRunning = false;

    private long lastPushTime = -1;

    private Vector<MsgCenterListener> fanshuListeners = null;

    private ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }
    };

    private MsgInfoRunnable infoRunnable = null;
    private Context context = ContextUtil.getContext();
    private Handler handler = new Handler(Looper.getMainLooper());

    public class PushInfo
    {
        public int newMessageCount;
        public int otherCount;
        public int unreadCount;
        public int extraCount;
        public int total;
        public int hasFanshu;
        public int type;
    }

    public interface OnMsgPushListener
    {
        public void onPushInfoChanged(PushInfo info);
    }

    public interface MsgCenterListener
    {
        public void onGetGold(String id);
    }

    public static MsgCenter getInstance()
    {
        if (instance == null)
        {
            synchronized (MsgCenter.class)
            {
                if (instance == null)
                {
                    instance = new MsgCenter();
                }
            }
        }
        return instance;
    }

    private MsgCenter()
    {

    }

    public void setPushInfo(PushInfo info)
    {
        this.pushInfo = info;
    }

    public PushInfo getPushInfo()
    {
        return this.pushInfo;
    }

    public void addPushListener(OnMsgPushListener listener)
    {
        synchronized (pushListeners)
        {
            if (!pushListeners.contains(listener))
            {
                pushListeners.add(listener);
            }
        }
    }

    public void removePushListener(OnMsgPushListener listener)
    {
        synchronized (pushListeners)
        {
            pushListeners.remove(listener);
        }
    }

    public synchronized void addListener(MsgCenterListener listener)
    {
        if (fanshuListeners == null)
        {
            fanshuListeners = new Vector<MsgCenterListener>();
        }
        if (!fanshuListeners.contains(listener))
        {
            fanshuListeners.add(listener);
        }
    }

    public synchronized void removeListener(MsgCenterListener listener)
    {
        if (fanshuListeners != null)
        {
            fanshuListeners.remove(listener);
        }
    }

    /** Asks the server for the messages that came since the last fetch; they arrive through notifyPrisMessages. */
    public void refreshMessages()
    {
        PRISService.getInstance().loadNotification(null, false);
    }

    public void release()
    {
    }

    private void processMessages(List<UIPushMessage> list, String msgid,
            boolean retry)
    {
        int popupSize = 0;
        UIPushMessage popupMessage = null;
        String fanshuID = null;
        boolean hasAid = false;
        boolean filter = PrefConfig.isNotificationOn();

        List<String> toBeDelete = new ArrayList<String>();
        StringBuilder popupSets = new StringBuilder();
        for (int i = list.size() - 1; i >= 0; --i)
        {
            UIPushMessage message = list.get(i);
            message.setPushMsgId(msgid);
            // 处理删除或者隐藏
            if (message.getPopupAction() == 400)
            {
                toBeDelete.add(message.getPid());
                continue;
            }
            else if (message.getPopupAction() == 600)
            {
                message.setHidden();
            }

            boolean inserted = true;
            if (retry)
            {
                inserted = MsgManager.insertMessage(context, message);
            }
            // 如果需要展示，而且存储成功
            if (inserted)
            {
                long notifyTime = message.getNotifyTime();
                // notifyTime 为 0 时立即通知，大于 0 时设置闹钟
                if (notifyTime >= 0)
                {
                    if (notifyTime == 0)
                    {
                        String aid = message.getAid();
                        if (aid != null && aid.length() > 0)
                        {
                            hasAid = true;
                            if (aid.equals("fanshu"))
                            {
                                fanshuID = message.getId();
                            }
                        }
                        if (message != null)
                        {
                            if (!message.isHidden())
                            {
                                if (filter || message.isPopup())
                                {
                                    if (popupMessage == null)
                                    {
                                        popupMessage = message;
                                    }
                                    ++popupSize;
                                }
                                PrefConfig.setNewPushCount(PrefConfig.getNewPushCount() + 1);
                                popupSets.append(message.getId()).append("#");
                            }
                        }
                    }
                    else
                    {
                        AlarmService.save(new AlarmSchedule(message));
                    }
                }
            }
            else
            {
                // 存储失败，保存通知时间并设置闹钟
                long notifyTime = message.getNotifyTime();
                if (notifyTime < 0)
                {
                    MsgManager.saveNotifyTime(message);
                    AlarmService.save(new AlarmSchedule(message));
                }
            }
        }
        if (!TextUtils.isEmpty(fanshuID) && fanshuListeners != null)
        {
            for (MsgCenterListener listener : fanshuListeners)
            {
                listener.onGetGold(fanshuID);
            }
        }
        if (toBeDelete.size() > 0)
        {
            int removeCount = 0;
            for (String pid : toBeDelete)
            {
                MsgManager.deleteMessage(pid);
                if (popupSets.indexOf(pid + "#") != -1)
                {
                    ++removeCount;
                }
                if (popupMessage != null && pid.equals(popupMessage.getId()))
                {
                    popupMessage = null;
                }
            }
            if (removeCount > 0)
            {
                int newPushCount = PrefConfig.getNewPushCount() - removeCount;
                popupSize -= removeCount;
                PrefConfig.setNewPushCount(newPushCount);
            }
        }

        if (popupSize > 0) // 显示推送。
        {
            UIPushMessage message = MsgManager.getLatestUnread(context);
            if (message != null)
            {
                PushInfo info = new PushInfo();
                info.hasFanshu = hasAid ? 1 : 0;
                showPopup(message, info);
            }
        }
    }

    public void notifyById(String pushId)
    {
        if (MsgManager.resetNotifyTime(pushId))
        {
            UIPushMessage message = MsgManager.getMessageByPushId(pushId);
            if (message != null)
            {
                List<UIPushMessage> list = new LinkedList<UIPushMessage>();
                list.add(message);
                processMessages(list, null, false);
            }
        }
    }

	public void notifyMessage(UIPushMessage message, String msgid) 
	{
		if(message != null)
		{
			List<UIPushMessage> list = new LinkedList<UIPushMessage>();
			list.add(message);
			processMessages(list, msgid, true);
		}
	}
	
    public void notifyPrisMessage(PRISNotification.PrisMessage prisMessage, String msgid)
    {
        if (prisMessage != null)
        {
            List<UIPushMessage> list = new LinkedList<UIPushMessage>();
            list.add(new UIPushMessage(prisMessage.getTag()));
            processMessages(list, msgid, true);
        }
    }

    public void notifyPrisMessages(List<PRISNotification.PrisMessage> msgList)
    {
        if (msgList != null && !msgList.isEmpty())
        {
            int length = msgList.size();
            List<UIPushMessage> list = new ArrayList<UIPushMessage>(length);

            for (int i = 0; i < length; i++)
            {
                list.add(new UIPushMessage(msgList.get(i).getTag()));
            }
            processMessages(list, null, true);
        }

    }

    private void showPopup(UIPushMessage message, PushInfo info)
    {
		if(!AndroidUtil.isPopupBlocked() && !AndroidUtil.isOverlayBlocked())
        {
            int unreadCount = PrefConfig.getNewPushCount();
            EventBus.getDefault().post(new ShowPushMessageEvent(message, unreadCount));
        }
        info.type = 0;
        MsgCenter.getInstance().postRunnable(true, info);
    }

    public void postInfo(int type)
    {
        PushInfo info = new PushInfo();
        info.type = type;
        info.hasFanshu = 0;
        postRunnable(false, info);
    }

    public void postInfo(int type, int fansu)
    {
        PushInfo info = new PushInfo();
        info.type = type;
        info.hasFanshu = fansu;
        postRunnable(false, info);
    }

    private void postRunnable(boolean delay, PushInfo info)
    {
        if (infoRunnable != null)
        {
            handler.removeCallbacks(infoRunnable);
        }
        infoRunnable = new MsgInfoRunnable(info);
        if (delay)
        {
            NTLog.log(TAG, "delay");
            handler.postDelayed(infoRunnable, 1000);
        }
        else
        {
            NTLog.log(TAG, "no delay");
            handler.postDelayed(infoRunnable, 500);
        }
    }

    public PushInfo buildPushInfo()
    {
        PushInfo pushInfo = new PushInfo();
        if (PRISService.getInstance().isLoggedIn())
        {
            AppNewMessage newMessage = PullDataAlarmManager.getInstance().getNewMessage();
            if (newMessage != null)
            {
                pushInfo.newMessageCount = newMessage.getPrivateMessageCount();
                pushInfo.otherCount = newMessage.getCommentCount();
            }
        }
        else
        {
            pushInfo.newMessageCount = 0;
            pushInfo.otherCount = 0;
        }
        pushInfo.total = pushInfo.newMessageCount + pushInfo.otherCount;
        return pushInfo;
    }

    public void notifyListeners(PushInfo info)
    {
        synchronized (pushListeners)
        {
            for (int i = 0; i < pushListeners.size(); ++i)
            {
                pushListeners.get(i).onPushInfoChanged(info);
            }
        }
    }

    public void notifyOtherListeners(PushInfo pushInfo,
            OnMsgPushListener listener)
    {
        int count;
        OnMsgPushListener tmp;

        count = pushListeners.size();
        synchronized (pushListeners)
        {
            for (int i = 0; i < count; i++)
            {
                tmp = pushListeners.get(i);
                if (tmp != listener)
                {
                    tmp.onPushInfoChanged(pushInfo);
                }
            }
        }
    }

    private Vector<OnMsgPushListener> pushListeners = new Vector<OnMsgPushListener>();

    private class MsgInfoRunnable implements Runnable
    {
        private PushInfo info;

        public MsgInfoRunnable(PushInfo info)
        {
            this.info = info;
        }

        @Override
        public void run()
        {
            if (PRISService.getInstance().isLoggedIn())
            {
                AppNewMessage newMessage = PullDataAlarmManager.getInstance().getNewMessage();
                if (newMessage != null)
                {
                    info.newMessageCount = newMessage.getPrivateMessageCount();
                    info.otherCount = newMessage.getCommentCount();
                }
            }
            else
            {
                info.newMessageCount = 0;
                info.otherCount = 0;
            }
            info.unreadCount = PrefConfig.getNewPushCount();
            info.total = info.newMessageCount + info.otherCount
                    + info.unreadCount;
            info.extraCount = PrefConfig.getNewMessageCount();
            notifyListeners(info);
        }
    }

};
