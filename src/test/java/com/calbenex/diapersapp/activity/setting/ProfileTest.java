/*
 * Drives the profile screens under Robolectric against a local test server. Each test signs up a
 * new user with SignedIn.newUser and takes each screen a click starts from Host.launchNext. Server
 * replies are awaited with Host.await. The first test adds a baby and reads its name on the me
 * tab. The second edits the user name and checks it on screen and in a login reply fetched
 * straight from the server.
 */
package com.calbenex.diapersapp.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.activity.invitation.BabyAddActivity;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.SignedIn;
import com.calbenex.diapersapp.testing.StandIns;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs before each test so every screen below has a server to call and its permissions already
     * granted.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
    }

    @Test
    public void aNewUserAddsABabyAndTheMeTabShowsIt() throws Exception {
        MainActivity main = SignedIn.newUser();
        // The cast fails the test if the new user is not sent to the add-baby screen.
        BabyAddActivity add = (BabyAddActivity) Host.launchNext();
        add.findViewById(R.id.baby_add_bt_add).performClick();
        BabyInfoEditActivity edit = (BabyInfoEditActivity) Host.launchNext();

        ((EditText) edit.findViewById(R.id.baby_edit_et_name)).setText("Lina");
        edit.findViewById(R.id.baby_edit_tv_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is January.
        date.updateDate(2024, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's chosen date reach the edit screen before the next click.
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.baby_edit_tv_relation).performClick();
        // The relation field opens a popup window, not a dialog, so it is found through the
        // application's shadow.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSubmit).performClick();
        edit.findViewById(R.id.baby_edit_bt_save).performClick();
        // The edit screen finishes only after both round trips the label names, so isFinishing
        // marks the end of both.
        Host.await("baby saved (7) and fetched (8)", 10000, edit::isFinishing);

        ((ViewGroup) main.findViewById(R.id.bnv_main)).getChildAt(3).performClick();
        Host.await("me tab", 5000, () -> main.findViewById(R.id.person_tv_babyname) != null);
        assertEquals("Lina", ((TextView) main.findViewById(R.id.person_tv_babyname)).getText().toString());
    }

    @Test
    public void theNameEditedInUserInfoReachesTheServer() throws Exception {
        MainActivity main = SignedIn.newUser();
        ((ViewGroup) main.findViewById(R.id.bnv_main)).getChildAt(3).performClick();
        Host.await("me tab", 5000, () -> main.findViewById(R.id.person_main_info) != null);
        main.findViewById(R.id.person_main_info).performClick();
        UserInfoEditActivity info = (UserInfoEditActivity) Host.launchNext();

        info.findViewById(R.id.user_edit_name).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.user_et_username)).setText("Ada");
        name.findViewById(R.id.lib_dialog_positive).performClick();
        TextView shown = info.findViewById(R.id.user_edit_tv_name);
        // The label changes only after the server's reply, so it is polled rather than read at
        // once.
        Host.await("name saved (14)", 10000, () -> shown.getText().toString().equals("Ada"));

        String phone = MainApplication.getInstance().getCurrentUser().getPhone();
        // A direct login with the same credentials reads the name the server stored, not the app's
        // cached user.
        JSONObject user = ApiCalls.post(null, "mobile/login.do", "phone", phone, "password", SignedIn.PASSWORD).getJSONObject("entity");
        assertEquals("Ada", user.getString("userName"));
        assertEquals("Ada", ((TextView) main.findViewById(R.id.person_tv_name)).getText().toString());
    }
}
