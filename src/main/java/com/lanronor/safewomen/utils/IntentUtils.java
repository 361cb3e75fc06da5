/*
 * Starts phone, SMS and contact actions from an activity. The call methods and the fixed-number
 * SMS need CALL_PHONE. Without it they show a toast and open the app settings page through
 * CheckPermissionUtil instead of acting. The two-argument sendMessage skips that check and only
 * opens the SMS composer. getPhoneContacts reads a picked contact's name from the given URI, then
 * looks up its first phone number in the phone data table by contact ID.
 */
package com.lanronor.safewomen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class IntentUtils {
    public static IntentUtils intentUtils = null;
    /**
     * One Intent shared by call110 and callPhone; each call overwrites its action and data before
     * starting it.
     */
    private Intent in = new Intent();

    public static IntentUtils getInstance() {
        if (intentUtils == null) {
            intentUtils = new IntentUtils();
        }
        return intentUtils;
    }

    /**
     * 拨打110电话
     */
    public void call110(Activity activity) {
        // When permission is missing, nothing is dialed; the user is sent to settings and must
        // retry afterwards.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show(activity, "请给予闪护电话权限", Toast.LENGTH_LONG);
            CheckPermissionUtil.getInstence().permissionIntent(activity);
        } else {
            in.setAction(Intent.ACTION_CALL);
            // ACTION_CALL dials immediately without a confirmation screen, which is why it needs
            // CALL_PHONE.
            in.setData(Uri.parse("tel:110"));
            activity.startActivity(in);
        }
    }


    /**
     * 拨打他的电话
     */
    public void callPhone(Activity activity, String phone) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show(activity, "请给予闪护电话权限", Toast.LENGTH_LONG);
            CheckPermissionUtil.getInstence().permissionIntent(activity);
        } else {
            in.setAction(Intent.ACTION_CALL);
            in.setData(Uri.parse("tel:" + phone));
            activity.startActivity(in);
        }

    }


    public void sendMessage(Activity activity, String reporting_number) {
        // Requires CALL_PHONE, like the call methods, before opening the SMS composer to the fixed
        // number with reporting_number as the message body.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show(activity, "请给予闪护电话权限", Toast.LENGTH_LONG);
            CheckPermissionUtil.getInstence().permissionIntent(activity);
        } else {
            Uri smsToUri = Uri.parse("smsto:12110");
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
            sendIntent.putExtra("sms_body", reporting_number);
            activity.startActivity(sendIntent);
        }
    }

    public void sendMessage(Activity activity, String phone, String content) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        // ACTION_VIEW on an smsto: URI only opens the composer with the body filled in; the user
        // still sends the message.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", content);
        activity.startActivity(sendIntent);
    }

    /***
     * 读取所选联系人的姓名和电话号码
     */
    public String[] getPhoneContacts(Uri uri,
                                     Activity activity) {
        // Slot 0 holds the name and slot 1 the number. Either slot stays null when the lookup
        // finds nothing.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = activity.getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // The picked contact may be gone: then there is nothing to fill in.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return contact;
            }
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            // The display name is read from the first row of the picked contact.
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ContactId},
                    null);
            // Only the first phone row is used when the contact has several numbers.
            if (phone != null && phone.moveToFirst()) {
                contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            if (phone != null) {
                phone.close();
            }
            cursor.close();
        } else {
            // A null cursor means the query failed, and the caller gets null rather than an empty
            // array.
            return null;
        }
        return contact;
    }
}
