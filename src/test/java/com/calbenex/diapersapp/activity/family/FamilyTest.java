/*
 * Drives the family screens from start to finish against a server started before each test. Each
 * test builds families on that server through ApiCalls, signs users in with SignedIn.logIn, opens
 * the main screen on its messages tab and walks the invite, join, drop, quit and switch flows
 * through Host.launchNext. The nested Family holds one host's session, baby id and invite code, so
 * a test can add a mother or count members directly on the server and check there what the UI did.
 * openFamily has to run before any tap on the family screen, because it waits for the baby and the
 * member list to arrive.
 */
package com.calbenex.diapersapp.activity.family;

import static com.calbenex.diapersapp.testing.SignedIn.PASSWORD;
import static com.calbenex.diapersapp.testing.SignedIn.logIn;
import static com.calbenex.diapersapp.testing.SignedIn.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.view.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /** A family on the stand-in, made by its host's phone: the host is the father of Mia. */
    private static final class Family {
        /**
         * Field initialisers run before the constructor body, so the register call below already
         * has this number.
         */
        final String hostPhone = newPhone();
        final String session;
        final int babyId;
        final String code;

        Family() throws Exception {
            session = ApiCalls.register(hostPhone, PASSWORD);
            babyId = ApiCalls.createBaby(session, "Mia", Relation.Father.getInfo());
            // The invite code is read back from the baby detail of the host's session; it is the
            // same code later typed in or expected in shared links.
            code = ApiCalls.post(session, "m/baby/detail.do").getJSONObject("entity").getString("inviteCode");
        }

        /** A new user who joined as the mother by the code; the phone number. */
        String joinedMother() throws Exception {
            String phone = newPhone();
            // Joins directly through the server with the host's baby id and code, so a test can
            // start from a two-member family without going through the UI.
            ApiCalls.post(ApiCalls.register(phone, PASSWORD), "m/baby/join.do",
                    "babyId", "" + babyId, "inviteCode", code, "relation", Relation.Mother.getInfo());
            return phone;
        }

        int size() throws Exception {
            // Counts the members the server lists for the host's session: 2 with the host plus a
            // mother, 1 after a drop or a quit.
            return ApiCalls.post(session, "m/baby/group.do").getJSONArray("entities").length();
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
    }

    /** The family screen from the messages tab's menu, once the member list has come. */
    private static FamilyActivity openFamily(Activity main, int ownStarId) throws Exception {
        // Waits until the app holds the baby whose id is stored under baby_id (0 is read when
        // nothing is stored), so the menu is tapped only once that baby is loaded.
        Host.await("baby detail", 10000, () -> MainApplication.getInstance()
                .getBaby(PrefsUtils.getInt(main, "baby_id", 0)) != null);
        shadowOf(main).clickMenuItem(R.id.menu_action_baby_family);
        // The next started activity is cast to FamilyActivity, so the cast fails at once if the
        // menu opened some other screen.
        FamilyActivity family = (FamilyActivity) Host.launchNext();
        // ownStarId is the place of the signed-in user, as the tests pass it: star1 for the host
        // (the father), star2 for a joined mother.
        Host.await("members", 10000, () -> family.findViewById(ownStarId).getVisibility() == View.VISIBLE);
        return family;
    }

    /** On the invite code screen: enters the code, picks the relation from the list and joins. */
    private static void joinByCode(Activity join, String code, Relation relation) throws Exception {
        ((EditText) join.findViewById(R.id.baby_et_code)).setText(code);
        join.findViewById(R.id.baby_bt_valid).performClick();
        // Validating the code makes the screen fetch the baby; the name field turning to Mia shows
        // the code was accepted before any relation is picked.
        Host.await("the baby of the code", 10000, () -> text(join, R.id.register_et_username).equals("Mia"));
        join.findViewById(R.id.register_et_relation).performClick();
        View picker = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        ((NumberPicker) ((ViewGroup) picker.findViewById(R.id.optionspicker)).getChildAt(0)).setValue(relation.getIndex());
        picker.findViewById(R.id.btnSubmit).performClick();
        // The join is sent from the menu item, and only after both the code and the relation are
        // set.
        shadowOf(join).clickMenuItem(R.id.menu_baby_invite_two);
    }

    private static void confirm(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The tapped button raises a dialog, and that dialog's positive button carries out the
        // action.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_positive).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void hostInvitesMemberJoinsByCodeWithARelationAndBothSeeEachOther() throws Exception {
        Family family = new Family();
        // The member registers without a baby, so signing in leads to the add-baby screen instead
        // of the family.
        String memberPhone = newPhone();
        ApiCalls.register(memberPhone, PASSWORD);

        // the host taps the empty mother's place: the invitation shows the invite code and shares it
        Activity host = Host.launch(logIn(family.hostPhone, PASSWORD).putExtra("flag", AppConfig.launchFlagMessages));
        // Seen from the host's star, the second place is the mother's; it is still empty, so
        // tapping it opens the invitation.
        openFamily(host, R.id.family_item_star1).findViewById(R.id.family_add_img2).performClick();
        Activity invitation = Host.launchNext();
        assertTrue(text(invitation, R.id.family_tv_code).contains(family.code));
        invitation.findViewById(R.id.share_invite_iv_more).performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        // The share sheet wraps the actual share intent, and the shared text must carry the code
        // as an inviteCode parameter.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("inviteCode=" + family.code));

        // the second user has no baby: enters the code and joins as the mother
        Activity main = Host.launch(logIn(memberPhone, PASSWORD).putExtra("flag", AppConfig.launchFlagMessages));
        // With no baby, the main screen first starts the add-baby screen, whose button leads on to
        // code entry.
        Host.launchNext().findViewById(R.id.baby_add_bt_code).performClick();
        Activity join = Host.launchNext();
        joinByCode(join, family.code, Relation.Mother);
        Host.await("joined", 10000, join::isFinishing);
        // The join message appears on the member's own messages tab.
        assertEquals("Mother joined the family", text(main, R.id.tv_msg_content));

        // the member (the mother's star) sees the host as the father; the host sees the member as the mother
        openFamily(main, R.id.family_item_star2).findViewById(R.id.family_add_img1).performClick();
        assertEquals(family.hostPhone, text(Host.launchNext(), R.id.family_mem_tv_username));
        // The host signs in again, so its family screen reloads and shows the new member.
        host = Host.launch(logIn(family.hostPhone, PASSWORD).putExtra("flag", AppConfig.launchFlagMessages));
        openFamily(host, R.id.family_item_star1).findViewById(R.id.family_add_img2).performClick();
        Activity member = Host.launchNext();
        assertEquals(memberPhone, text(member, R.id.family_mem_tv_username));
        assertEquals("Mother", text(member, R.id.family_mem_tv_relation));
    }

    @Test
    public void hostDropsTheMemberAndTheQuitMessageShows() throws Exception {
        Family family = new Family();
        family.joinedMother();
        Activity main = Host.launch(logIn(family.hostPhone, PASSWORD).putExtra("flag", AppConfig.launchFlagMessages));
        openFamily(main, R.id.family_item_star1).findViewById(R.id.family_add_img2).performClick();
        Activity member = Host.launchNext();
        // When the host views another member, the exit button reads as a drop.
        assertEquals(member.getString(R.string.baby_drop), text(member, R.id.family_mem_bt_exit));
        confirm(member, R.id.family_mem_bt_exit);
        Host.await("dropped", 10000, member::isFinishing);
        assertEquals(1, family.size());
        // The host's messages tab shows the leave message after the drop.
        assertEquals("Mother left the family", text(main, R.id.tv_msg_content));
    }

    @Test
    public void memberQuitsTheFamily() throws Exception {
        Family family = new Family();
        Activity main = Host.launch(logIn(family.joinedMother(), PASSWORD).putExtra("flag", AppConfig.launchFlagMessages));
        openFamily(main, R.id.family_item_star2).findViewById(R.id.family_add_img2).performClick();
        Activity self = Host.launchNext();
        // When a member views their own entry, the same button carries the quit label instead.
        assertEquals(self.getString(R.string.baby_quit), text(self, R.id.family_mem_bt_exit));
        confirm(self, R.id.family_mem_bt_exit);
        Host.await("quit", 10000, self::isFinishing);
        assertEquals(1, family.size());
        // After quitting, baby_id is stored as 0; the default of -1 tells a stored 0 apart from no
        // value at all.
        assertEquals(0, PrefsUtils.getInt(self, "baby_id", -1));
    }

    @Test
    public void memberSwitchesToAnotherFamilyByItsCode() throws Exception {
        // Two separate families, each with its own host and invite code.
        Family family = new Family(), other = new Family();
        Activity main = Host.launch(logIn(family.joinedMother(), PASSWORD).putExtra("flag", AppConfig.launchFlagMessages));
        FamilyActivity screen = openFamily(main, R.id.family_item_star2);
        shadowOf(screen).clickMenuItem(R.id.menu_family_invitation);
        Activity switching = Host.launchNext();
        // Switching first asks to leave the current family; confirming finishes this screen and
        // opens code entry.
        confirm(switching, R.id.baby_add_bt_code);
        Host.await("quit", 10000, switching::isFinishing);
        Activity join = Host.launchNext();
        joinByCode(join, other.code, Relation.Aunt);
        Host.await("joined", 10000, join::isFinishing);
        // The old family keeps only its host and the new one gains the member: 1 and 2.
        assertEquals(1, family.size());
        assertEquals(2, other.size());
    }

    @Test
    public void hostAloneJoiningAnotherFamilyConfirmsLeavingItsOwn() throws Exception {
        Family own = new Family(), other = new Family();
        Activity main = Host.launch(logIn(own.hostPhone, PASSWORD).putExtra("flag", AppConfig.launchFlagMessages));
        FamilyActivity screen = openFamily(main, R.id.family_item_star1);
        shadowOf(screen).clickMenuItem(R.id.menu_family_invitation);
        Activity join = Host.launchNext();
        joinByCode(join, other.code, Relation.Uncle);
        // the loading dialog shown meanwhile is a ConfirmDialog too: wait for the question itself
        Host.await("the server asks", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass() == ConfirmDialog.class);
        // The host agrees to leave its own family in order to join the other.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_positive).performClick();
        Host.await("joined", 10000, join::isFinishing);
        // The other family's host plus the host who joined.
        assertEquals(2, other.size());
    }
}
