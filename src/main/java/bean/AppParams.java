/*
 * Builds the static values sent with requests from the device, the package manager and
 * Utils.get_prjid. initParams reads MainActivity.appContext, so that must be set first, and it
 * must run before getAdParams, which would otherwise format nulls into the query string. A missing
 * subscriber ID or installer becomes an empty string.
 */
package bean;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.extra.platform.Utils;
import com.wb.wy.erge.MainActivity;

/*每次请求都带上的参数*/
public class AppParams
{
    public static String lsn;
    public static String imsi;
    public static String chnnel;
    public static String appid;
    public static String pid;
    public static int PAGNUM = 1;

    /*从应用、设备和平台SDK读取参数*/
    public static void initParams()
    {
        Context context = MainActivity.appContext;
        lsn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try
        {
            // Throws SecurityException without the phone-state permission; that case and a null
            // result both end up as an empty string.
            imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        }
        catch (SecurityException e)
        {
            imsi = null; // 没有读取电话状态的权限
        }
        if (imsi == null) imsi = "";
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        chnnel = installer == null ? "" : installer; // 安装来源即渠道
        appid = context.getPackageName();
        pid = Utils.get_prjid();
    }

    /*广告参数*/
    public static String getAdParams()
    {
        // Example: appid "a", pid "p", empty chnnel gives "appid=a&pid=p&chnnel=".
        return String.format("appid=%s&pid=%s&chnnel=%s", appid, pid, chnnel);
    }

    /*本应用不读取任何开关，无需设置*/
    public static void initFlags(String prjid)
    {
    }
}
