/*
 * Builds and posts Android notifications for a download. A static NotificationManager, cached on
 * first use, is shared by every method. getNotificationBuilder registers the named channel on API
 * 26 and above, then returns a builder with a title, text and the app icon.
 * getProgressNotification hands a builder to callers, who post it through notify under a fixed id;
 * notify does nothing until some call has cached the manager. showNotificationProgress builds and
 * posts in one step under a caller-chosen id, and the cancel methods remove one notification by id
 * or all of them.
 */
package com.velberel.mu.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;

/**
 * 通知组件
 */
public class NotificationUtils
{
    /**
     * Cached by the first getManager call. notify(Notification) posts through it, so
     * getProgressNotification fills it for the builder that it hands out.
     */
    private static NotificationManager manager;
    /**
     * The context is used only while the cache is empty; later calls ignore it.
     */
    private static NotificationManager getManager(Context context)
    {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    // 获取通知实例
    private static NotificationCompat.Builder getNotificationBuilder(Context context, String title, String content, String channelId)
    {
        // 8.0(O/API 26)
        if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.O) {
            // This runs on every builder request. Re-creating an existing channel id does not
            // reset the light, vibration or sound settings it was first created with.
            NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            // 启用指示灯
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // 设置指示灯颜色
            channel.setLightColor(Color.RED);
            // 启动震动
            channel.enableVibration(true);
            // 关闭新消息音频
            channel.setSound(null, null);
            channel.setBypassDnd(true);
            // 设置震动模式
            channel.setVibrationPattern(new long[]{100, 100, 200});
            getManager(context).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.app_icon)
                ;
    }

    public static NotificationCompat.Builder getProgressNotification(Context context)
    {
        // Fills the cache so that a later notify(Notification) has a manager to post through.
        getManager(context);
        NotificationCompat.Builder builder = getNotificationBuilder(context, "download", "install apk", "download_progress");
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(40);
        // A determinate bar from 0 out of 100.
        builder.setProgress(100,  0, false);
        // This overrides the auto-cancel set by getNotificationBuilder, so tapping does not
        // dismiss the progress notification.
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        return builder;
    }

    public static void notify(Notification notification)
    {
        if (null != manager) {
            // The id is the app_icon resource id, so each call replaces the notification posted
            // before it this way.
            manager.notify(R.drawable.app_icon, notification);
        }
    }

    /**
     * 显示通知(带滚动条)
     * @param context 上下文
     * @param title 主标题
     * @param content 副标题
     * @param id 消息编号
     * @param channelId 通知渠道
     * @param progress 当前进度
     * @param total 总进度
     */
    public static void showNotificationProgress(Context context, String title, String content, int id, String channelId, int progress, int total)
    {
        NotificationCompat.Builder builder = getNotificationBuilder(context, title, content, channelId);
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(8);
        // Progress is in the caller's units; for example 30 of 120 fills a quarter of the bar.
        builder.setProgress(total, progress, false);
        builder.setWhen(System.currentTimeMillis());
        // Posting again with the same id updates the existing bar, and setOnlyAlertOnce keeps
        // those updates from alerting again.
        getManager(context).notify(id, builder.build());
    }

    /**
     * 取消通知
     * @param context 上下文
     * @param id 消息编号
     */
    public static void cancelNotification(Context context, int id)
    {
        // Notifications posted through notify(Notification) use R.drawable.app_icon as their id.
        getManager(context).cancel(id);
    }

    /**
     * 取消所有通知
     * @param context 上下文
     */
    public static void cancelAllNotifications(Context context)
    {
        getManager(context).cancelAll();
    }


}
