package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.briterix.tsp.app.TspApplication;

import java.util.Locale;

/**
 * Small helpers shared by the screens: time texts, toasts, theme attributes, links and mails, and
 * the pro flag.
 */
public final class Utils {

    /**
     * "mm:ss" for 4 digits, "hh:mm:ss" for 6.
     */
    public static String formatDuration(Context context, int seconds, int digits) {
        int secs = seconds % 60;
        if (digits == 6) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, secs);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, secs);
    }

    public static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    public static void showToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * The resource id that the context's theme gives the attribute.
     */
    public static int resolveThemeAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /**
     * Runs the task once, after the view's next layout.
     */
    public static void runAfterLayout(final View view, final Runnable task) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                task.run();
            }
        });
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The app's page in the store app, or on the store's site where no store app is installed.
     */
    public static void openAppStore(Context context) {
        try {
            openUrl(context, "market://details?id=" + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    /**
     * The page in the Facebook app, or on the site where the app is not installed.
     */
    public static void openFacebookPage(Context context, long pageId, String pageName) {
        try {
            openUrl(context, "fb://page/" + pageId);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://www.facebook.com/" + pageName);
        }
    }

    public static void sendFeedback(Context context, String text, String recipient) {
        sendMail(context, recipient, text, "");
    }

    public static void sendSupportEmail(Context context, String subject, String body) {
        sendMail(context, Defaults.Feedback.RECIPIENT, subject, body);
    }

    private static void sendMail(Context context, String recipient, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * The one writer of the pro flag. The screens that show ads listen for the broadcast.
     */
    public static void setProUnlocked(boolean pro) {
        Settings2.getInstance().editor.putBoolean("pro_user", pro).commit();
        Context context = TspApplication.instance;
        context.sendBroadcast(new Intent("ACTION_PRO_VERSION_STATUS_CHECKED").setPackage(context.getPackageName()));
    }
}
