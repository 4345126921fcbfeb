/*
 * Turns the message command's arguments into a system notification. Nothing is shown unless
 * --enable is "true" and --category names a Category, and the category picks the fields used. text
 * shows the title and content. link shows the title and subtitle and opens the link. banner shows
 * the image with the title in a custom layout and opens the link. When an image URL is present,
 * the notification is built only after GlideImageLoader answers on the main thread, using the
 * bitmap or, on failure, no image. All notifications share id 1, so each replaces the last, and
 * execute always returns 1.
 */
package com.solnotor.gezi.commands;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;

import java.io.Writer;
import java.util.Map;

import unnamed.CommandHandler;
import unnamed.ImageLoadCallback;
import unnamed.GlideImageLoader;
import android.support.v4.app.NotificationCompat;

public class MessageCommand extends CommandHandler {

    /**
     * Constant names must match the --category value exactly because it is looked up with valueOf,
     * so "Text" or "TEXT" fails.
     */
    public enum Category {

        text, link, banner;
        Category() {

        }
    }

    @Override
    public boolean canHandle(String command) {
        // This is an exact, case-sensitive match on the command name.
        return command.equals("message");
    }

    @Override
    public int execute(String command, Map<String, String> params, Writer out) {
        GSLog.debug("exec command:"+command);
        if(params != null) {

            for (String key : params.keySet()) {
                GSLog.debug("arg", key + ":" + params.get(key));
            }
        }

        // Only the exact string "true" enables the notification; any other or missing value makes
        // execute show nothing and still return 1.
        String opt = getArgument(params, "--enable", "-e");
        if("true".equals(opt)) {
            String categoryStr = getArgument(params, "--category", "-c");
            Category category  = null;
            if(categoryStr != null) {
                try {
                    // An unknown name is logged and leaves category null, so nothing is shown.
                    category = Category.valueOf(categoryStr);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if(category != null) {
                NotificationManager manager = (NotificationManager) GeziApplicationLike.
                        getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(GeziApplicationLike.getAppContext());

                Intent intent = null;
                String title  = getArgument(params, "--title", "-t");
                String subtitle = getArgument(params, "--subtitle", "-s");
                String content  = getArgument(params, "--content");
                String iconUrl  = getArgument(params, "--icon", "-i");
                String url      = getArgument(params, "--link", "-l");
                String img      = getArgument(params, "--img" , "-m");

                switch (category) {
                    case text:
                        builder.setContentTitle(title);
                        builder.setContentText(content);
                        break;
                    case link:
                        builder.setContentTitle(title);
                        builder.setContentText(subtitle);
                        if(url != null) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                        }
                        break;
                    case banner:
                        // banner takes its image from --img, not --icon. Without --img no image is
                        // loaded, and the plain title notification is shown at once.
                        iconUrl = img;
                        builder.setContentTitle(title);
                        if(url != null) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                        }
                        break;
                    // This branch is unreachable while Category has only these three constants.
                    default:
                        iconUrl = null;
                        break;
                }

                if(intent != null) {
                    // The activity is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK; FLAG_ONE_SHOT lets the pending intent fire only
                    // once.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(GeziApplicationLike.getAppContext(), 10010, intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    builder.setContentIntent(pendingIntent);
                }

                builder.setSmallIcon(R.drawable.ic_push_small);
                // Tapping the notification also dismisses it.
                builder.setAutoCancel(true);
                if(iconUrl != null) {
                    // iconUrl and category are reassigned above, so they are not effectively final
                    // and are copied into final locals for the anonymous classes below.
                    final String imageUrlToLoad = iconUrl;
                    final Category finalCategory = category;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            GlideImageLoader.getInstance().load(imageUrlToLoad, new ImageLoadCallback() {
                                @Override
                                public void onStart(String url) {

                                }

                                @Override
                                public void onSuccess(String url, Bitmap bmp) {
                                    // banner puts the bitmap and title into a custom RemoteViews
                                    // layout; the other categories use the bitmap as the large
                                    // icon.
                                    if(finalCategory == Category.banner) {
                                        RemoteViews remoteViews = new RemoteViews(GeziApplicationLike.getAppContext()
                                                .getPackageName(), R.layout.remote_notification_layout);
                                        remoteViews.setTextViewText(R.id.title, title);
                                        remoteViews.setImageViewBitmap(R.id.background, bmp);
                                        builder.setContent(remoteViews);
                                    } else {
                                        builder.setLargeIcon(bmp);
                                    }
                                    Notification notification = builder.build();
                                    manager.notify(1, notification);
                                }

                                @Override
                                public void onFailure(String url) {
                                    Log.d("failed", "url:" + url);
                                    // Without its image the message is still shown.
                                    manager.notify(1, builder.build());
                                }
                            });
                        }
                    });
                } else {
                    manager.notify(1, builder.build());
                }
            }
        }
        return 1;
    }
}
