/*
 * Robolectric tests of the urgent-contacts flow: the list screen, the add/edit/delete screen,
 * picking from the phone book, and the SMS notice. Every test logs in as a fresh random phone
 * number, seeds contacts directly through RetrofitManager, and then drives the activities by
 * clicks. The tests check rows, toasts, started intents, shared preferences, and the server's own
 * contact list. Each network step is followed by settle, which waits for the request's progress
 * dialog to hide before anything is asserted. Results from the add screen are handed back to the
 * list by hand through finishInto.
 */
package com.lanronor.safewomen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanronor.safewomen.activity.AddContactsActivity;
import com.lanronor.safewomen.activity.UrgentContactsActivity;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.ContactsListBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.observers.TestSubscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The exact text the list screen must put in the sms_body extra when a row's notice button is
     * tapped.
     */
    private static final String NOTICE = "我正在使用闪护女神保护自己,已经设置您为紧急联系人";

    /** The host's phone book: contact 7 李四 with two numbers. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone-number queries are told apart by their URI prefix, and every other URI is
            // treated as a lookup of one contact.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Rows come only for a CONTACT_ID selection whose first argument is "7"; any other
                // query gets an empty cursor that still has the NUMBER column.
                if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?").equals(selection) && "7".equals(args[0])) {
                    // Two numbers in this order: the pick test expects the screen to use the first
                    // one.
                    phones.addRow(new Object[]{"13912345678"});
                    phones.addRow(new Object[]{"01088886666"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            // The contact id is read as the URI's last path segment, as in the CONTENT_URI plus
            // "7" that the pick test returns.
            if ("7".equals(uri.getLastPathSegment())) {
                contact.addRow(new Object[]{"7", "李四"});
            }
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Harness.server();
        // Each test gets its own number: nextInt(900000000) + 100000000 spans 100000000 to
        // 999999999, so a draw of 0 gives 13100000000. The tests that expect an empty list on open
        // rely on this fresh login.
        Harness.login("13" + (100000000 + new Random().nextInt(900000000)));
    }

    private static void addOnServer(String name, String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("phone", phone);
        // Seeds a contact through the network layer rather than the UI, before any screen is
        // opened. The BaseModel reply is discarded.
        Harness.<BaseModel>call(sub -> RetrofitManager.getmInstance().addContacts(sub, map));
    }

    private static List<ContactsListBean> serverContacts() {
        // Asks the server afresh on each call, so assertions see what was actually saved rather
        // than what a screen displays.
        return Harness.call(sub -> RetrofitManager.getmInstance().getContactsList(sub, new HashMap<String, String>()));
    }

    /** Waits until the latest request's progress dialog is gone, i.e. its answer was handled. */
    private static void settle() {
        // Both conditions are needed: before the first request there is no dialog, so this keeps
        // waiting instead of passing at once. Because only the latest dialog is checked, call it
        // after the action that shows a new one.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static UrgentContactsActivity openList() {
        // setup() creates, starts and resumes the activity, which sends the list request; settle
        // then waits until its answer has been handled.
        UrgentContactsActivity activity = Robolectric.buildActivity(UrgentContactsActivity.class).setup().get();
        settle();
        return activity;
    }

    private static RecyclerView recycler(Activity activity) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.contacts_recycler);
        // A fixed 480x800 measure and layout makes the RecyclerView bind and attach its rows.
        // Without it, getChildCount stays 0 and getChildAt finds nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AddContactsActivity open(Intent intent) {
        return Robolectric.buildActivity(AddContactsActivity.class, intent).setup().get();
    }

    private static void fill(Activity add, String name, String phone) {
        ((EditText) add.findViewById(R.id.edit_contacts_name)).setText(name);
        ((EditText) add.findViewById(R.id.edit_contacts_mobile)).setText(phone);
    }

    /** Completes an add/edit/delete screen and hands its result back to the list, which reloads. */
    private static void finishInto(UrgentContactsActivity list, Intent started, AddContactsActivity add, int button, String toast) {
        // The order matters. The first settle waits for the save request, then the toast and the
        // finishing state are checked. The result is delivered to the list by hand, and the second
        // settle waits for the reload that the list starts.
        add.findViewById(button).performClick();
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        ShadowActivity shadow = shadowOf(add);
        // The add screen sets this code only after a successful save. A cancel does not set it,
        // and as cancelledResultsChangeNothing shows, the list then sends no reload.
        assertEquals(300, shadow.getResultCode());
        // Robolectric does not route one activity's result to another, so it is injected into the
        // list with the original request intent.
        shadowOf(list).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        settle();
    }

    @Test
    public void twoAddsInQuickSuccessionEachSendTheirOwnContact() {
        // both requests wait for the IO threads, as they do when two calls follow at once
        TestScheduler io = new TestScheduler();
        // Routes every io() scheduler to one TestScheduler, so both addContacts calls are
        // subscribed and queued and nothing runs until triggerActions.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            RetrofitManager.getmInstance().addContacts(new TestSubscriber<>(), HomeTest.map("name", "妈妈", "phone", "13900000001"));
            RetrofitManager.getmInstance().addContacts(new TestSubscriber<>(), HomeTest.map("name", "小丽", "phone", "13900000002"));
            // Runs both queued requests back to back, which reproduces two adds fired at once.
            io.triggerActions();
        } finally {
            // Reset in finally so the hook never leaks into later tests, even if a call throws.
            RxJavaHooks.reset();
        }
        List<ContactsListBean> saved = serverContacts();
        // Joining the two names checks order and content together. The server must list them in
        // the order they were added, each with its own name, not one name twice.
        assertEquals("妈妈 小丽", saved.get(0).getName() + " " + saved.get(1).getName());
    }

    @Test
    public void listShowsNumberedContactsAndStoresFirstName() {
        addOnServer("张三", "13800000001");
        addOnServer("王五", "13800000002");
        RecyclerView rv = recycler(openList());
        assertEquals(2, rv.getChildCount());
        // Labels count from 1 by row position, so the second row reads 2 whatever its contact's
        // id.
        assertEquals("第1紧急联系人", text(rv.getChildAt(0), R.id.tv_num));
        assertEquals("张三", text(rv.getChildAt(0), R.id.tv_content));
        assertEquals("第2紧急联系人", text(rv.getChildAt(1), R.id.tv_num));
        assertEquals("王五", text(rv.getChildAt(1), R.id.tv_content));
        // The name of the first listed contact is stored in shared preferences as the number-one
        // contact.
        assertEquals("张三", SharedPreferencesUtil.getInstance().getNumberOne());
    }

    @Test
    public void addSendsTrimmedPhoneAndListReloads() {
        // A stale value is seeded so the next assertions can show that an empty list overwrites it
        // with an empty string.
        SharedPreferencesUtil.getInstance().setNumberOne("旧");
        UrgentContactsActivity list = openList();
        // With no contacts, the list leaves the adapter unset rather than setting an empty one.
        assertNull(recycler(list).getAdapter());
        assertEquals("", SharedPreferencesUtil.getInstance().getNumberOne());

        list.findViewById(R.id.add_contacts).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(AddContactsActivity.class.getName(), started.getComponent().getClassName());
        // The absence of a cid extra marks add mode, in which the delete button is hidden.
        assertFalse(started.hasExtra("cid"));
        AddContactsActivity add = open(started);
        assertEquals(View.GONE, add.findViewById(R.id.img_delete_contacts).getVisibility());
        // The surrounding spaces check that the screen trims the phone before sending; the last
        // assertion reads the trimmed number back from the server.
        fill(add, "王五", " 13700001111 ");
        finishInto(list, started, add, R.id.tv_complete, "添加成功");

        RecyclerView rv = recycler(list);
        assertEquals(1, rv.getChildCount());
        assertEquals("王五", text(rv.getChildAt(0), R.id.tv_content));
        assertEquals("王五", SharedPreferencesUtil.getInstance().getNumberOne());
        assertEquals("13700001111", serverContacts().get(0).getPhone());
    }

    @Test
    public void editThenDeleteFromTheList() {
        addOnServer("赵六", "13600002222");
        UrgentContactsActivity list = openList();
        // The cid comes from the server, so the intent extra and the later update can both be
        // compared with the same id.
        String cid = serverContacts().get(0).getCid();

        recycler(list).getChildAt(0).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        // A row tap passes the row's cid together with its name and phone, which prefill both
        // fields and make the delete button visible.
        assertEquals(cid, started.getStringExtra("cid"));
        AddContactsActivity edit = open(started);
        assertEquals("赵六", text(edit, R.id.edit_contacts_name));
        assertEquals("13600002222", text(edit, R.id.edit_contacts_mobile));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_delete_contacts).getVisibility());
        fill(edit, "赵小六", "13600003333");
        finishInto(list, started, edit, R.id.tv_complete, "修改成功");
        assertEquals("赵小六", text(recycler(list).getChildAt(0), R.id.tv_content));
        ContactsListBean changed = serverContacts().get(0);
        // The cid is unchanged, so an edit updates the contact in place rather than creating a new
        // one.
        assertEquals(cid, changed.getCid());
        assertEquals("13600003333", changed.getPhone());

        recycler(list).getChildAt(0).performClick();
        started = shadowOf(list).getNextStartedActivity();
        // Delete goes through the same finishInto path and the same result code as a save.
        // Afterwards the empty list again has no adapter and clears the stored first name.
        finishInto(list, started, open(started), R.id.img_delete_contacts, "删除成功");
        assertNull(recycler(list).getAdapter());
        assertEquals("", SharedPreferencesUtil.getInstance().getNumberOne());
        assertTrue(serverContacts().isEmpty());
    }

    @Test
    public void pickFromPhoneBookOrAskForPermission() {
        // Registers PhoneBook under the contacts authority, so the queries the add screen runs
        // after a pick reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // With the permission granted, the choose button starts the picker directly instead of the
        // settings page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddContactsActivity add = open(new Intent(RuntimeEnvironment.getApplication(), AddContactsActivity.class));
        add.findViewById(R.id.img_choose_contacts).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("content://contacts/people", pick.getDataString());
        // Simulates the picker returning contact 7. The screen then queries PhoneBook for the name
        // and the numbers and fills in the first number.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("李四", text(add, R.id.edit_contacts_name));
        assertEquals("13912345678", text(add, R.id.edit_contacts_mobile));

        // Once the permission is denied, the same button shows a toast and opens this app's
        // details page in Settings instead of the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        add.findViewById(R.id.img_choose_contacts).performClick();
        assertEquals("请设置一呼帮获取您的手机联系人列表权限", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(add).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + add.getPackageName(), settings.getDataString());
    }

    @Test
    public void noticeOpensSmsToThatContact() {
        addOnServer("张三", "13800000001");
        addOnServer("王五", "13800000002");
        UrgentContactsActivity list = openList();
        // Uses the second row's notice button, so the SMS must go to that row's phone and not the
        // first one.
        recycler(list).getChildAt(1).findViewById(R.id.tv_notice).performClick();
        Intent sms = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());
        assertEquals(NOTICE, sms.getStringExtra("sms_body"));
    }

    @Test
    public void emptyFieldsAndRefusalsKeepTheScreen() {
        AddContactsActivity add = open(new Intent(RuntimeEnvironment.getApplication(), AddContactsActivity.class));
        add.findViewById(R.id.tv_complete).performClick();
        // The name is validated before the phone, and neither failure sends a request, so no
        // dialog is ever shown.
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        fill(add, "王五", "");
        add.findViewById(R.id.tv_complete).performClick();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(add.isFinishing());

        // a contact deleted meanwhile: the server's refusal is toasted and the screen stays
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddContactsActivity.class)
                .putExtra("cid", "999999").putExtra("name", "无").putExtra("phone", "13500000000");
        // An edit with a cid the server does not know: the request is sent and refused, the
        // refusal is toasted, and no result is set.
        AddContactsActivity stale = open(edit);
        stale.findViewById(R.id.tv_complete).performClick();
        settle();
        assertEquals("联系人不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(stale.isFinishing());
        // The result code stays at the RESULT_CANCELED default because the screen never calls
        // setResult on a refusal.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stale).getResultCode());
    }

    @Test
    public void cancelledResultsChangeNothing() {
        // Granted so that the choose button starts the picker, whose cancelled result is delivered
        // next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        UrgentContactsActivity list = openList();
        // Remembers the loading dialog from the first list load; any later reload would replace it
        // as the latest dialog.
        Dialog loaded = ShadowDialog.getLatestDialog();
        list.findViewById(R.id.add_contacts).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        AddContactsActivity add = open(started);
        fill(add, "王五", "13700001111");
        add.findViewById(R.id.img_choose_contacts).performClick();
        // A cancelled pick with null data must leave the typed name and phone untouched.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("王五", text(add, R.id.edit_contacts_name));
        assertEquals("13700001111", text(add, R.id.edit_contacts_mobile));

        add.findViewById(R.id.tv_cancel).performClick();
        assertTrue(add.isFinishing());
        shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Comparing identity proves that no new progress dialog appeared, so the cancel result
        // started no reload.
        assertTrue(loaded == ShadowDialog.getLatestDialog());
        assertTrue(serverContacts().isEmpty());
    }
}
