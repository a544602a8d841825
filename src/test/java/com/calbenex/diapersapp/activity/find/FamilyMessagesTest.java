/*
 * Checks the messages tab for baby-state messages. After a user with a baby signs in, twenty-one
 * messages are saved directly through MsgUtils. The newest text must show on the tab, and the full
 * list must load in pages of twenty and then one. A message marked unsent must be pushed again
 * when the main screen is launched once more.
 */
package com.calbenex.diapersapp.activity.find;

import static com.calbenex.diapersapp.testing.SignedIn.PASSWORD;
import static com.calbenex.diapersapp.testing.SignedIn.logIn;
import static com.calbenex.diapersapp.testing.SignedIn.newPhone;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.db.dao2.SendMsgDao;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.entity.message.BabyState;
import com.calbenex.diapersapp.entity.message.MsgType;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.view.refresh.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FamilyMessagesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
    }

    @Test
    public void stateMessagesShowOnTheTabPageInTheListAndAFailedPushIsResent() throws Exception {
        String phone = newPhone();
        ApiCalls.createBaby(ApiCalls.register(phone, PASSWORD), "Mia", Relation.Mother.getInfo());
        Activity main = Host.launch(logIn(phone, PASSWORD).putExtra("flag", AppConfig.launchFlagMessages));
        // Messages are saved for the stored baby, so the test waits until baby_id is set.
        Host.await("baby detail", 10000, () -> PrefsUtils.getInt(main, "baby_id", 0) != 0);

        // 21 baby-state messages, as the sensor service saves them; the newest says the diaper is wet
        for (int i = 20; i >= 0; i--) {
            // Counts down from 20 to 0, giving 21 saves, and only the last one (i == 0) is URINE.
            MsgUtils.saveBabyStateMsg(main, i == 0 ? BabyState.URINE : BabyState.NORMAL, MsgType.TYPE_TEXT);
            // Keeps at least 2 ms between saves, so any ordering by save time puts the URINE
            // message, saved last, first.
            Thread.sleep(2);
        }
        assertEquals(main.getString(R.string.msg_urine), ((TextView) main.findViewById(R.id.tv_msg_content)).getText());

        // the whole list: twenty, then one more at the end
        main.findViewById(R.id.btn_open_more).performClick();
        RefreshListView list = Host.launchNext().findViewById(R.id.common_listview);
        // The list wraps its adapter together with header and footer views, so row counts are
        // taken from the wrapped adapter.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(20, rows.getWrappedAdapter().getCount());
        for (int i = 0; i < 20; i++) {
            // Twenty scrolls of one full height each reach the end of the list, which asks for the
            // next page: 20 + 1 = 21.
            list.scrollListBy(list.getHeight());
        }
        Host.await("next page", 10000, () -> rows.getWrappedAdapter().getCount() == 21);

        // a message whose push failed is pushed again when the main screen opens
        SendMsgDao messages = MainApplication.getInstance().getSendMsgDao();
        // Marks the newest message unsent, so exactly one message needs pushing.
        messages.setSent(messages.findNewest(1).get(0).getId(), false);
        // Relaunches the main screen with its own intent; the test passes once no unsent message
        // remains.
        Host.launch(main.getIntent());
        Host.await("resent", 10000, () -> messages.findUnsent().isEmpty());
    }
}
