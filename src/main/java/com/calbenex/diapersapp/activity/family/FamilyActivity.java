/*
 * Shows the family group of the current baby: the first father and first mother found go into two
 * fixed avatars, and everyone else goes into a grid that starts with ten relation placeholders.
 * initData reads the logged-in user and baby from preferences and asks RequestHelper for the
 * members. onMessage receives the list under task 11, and showFamilyMembers fills the views. Taps
 * on filled slots open MemberInfoActivity with that user, taps on empty ones open
 * InvitationActivity, and the invitation menu routes by how many members came back. Event handlers
 * either close the screen or clear everything and fetch the list again.
 */
package com.calbenex.diapersapp.activity.family;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.invitation.BabyAddActivity;
import com.calbenex.diapersapp.activity.invitation.BabyInvitationActivity;
import com.calbenex.diapersapp.activity.invitation.FamilyGroupJoinActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.FamilyMemberEntity;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.UserInfoListEntity;
import com.calbenex.diapersapp.event.MsgEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.diapersapp.view.FamilyGridView;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.ToastUtils;
import com.calbenex.lib.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FamilyActivity extends BaseActivity {
    @ViewInject(id = R.id.family_add_img1, click = true)
    private CircleImageView mIvFather;
    @ViewInject(id = R.id.family_add_img2, click = true)
    private CircleImageView mIvMother;
    @ViewInject(id = R.id.family_add_gridview)
    private FamilyGridView mGridView;
    @ViewInject(id = R.id.family_item_star1)
    private ImageView mIvStar1;
    @ViewInject(id = R.id.family_item_star2)
    private ImageView mIvStar2;

    /**
     * Baby looked up by the stored "baby_id"; null sends the invitation menu to BabyAddActivity.
     */
    private BabyEntity babyInfo;
    /**
     * Last list received; cleared on a family refresh.
     */
    private List<UserInfoEntity> userList = null;
    /**
     * First user with the Father relation, shown in the first fixed avatar; later fathers go to
     * the grid.
     */
    private UserInfoEntity fatherInfo = null;
    private UserInfoEntity motherInfo = null;
    /**
     * Number of users in the last successful response. It is 0 before the response arrives, after
     * any failure, or when no list came back.
     */
    private int groupMemberNumber = 0;
    /**
     * Logged-in user id from preferences, 0 if absent; used to star the user's own avatar.
     */
    private int userId = 0;

    @Override
    public void initData() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.family_home));

        userId = PrefsUtils.getInt(this, "id", 0);
        int babyId = PrefsUtils.getInt(this, "baby_id", 0);
        babyInfo = MainApplication.getInstance().getBaby(babyId);
        // The grid shows the placeholders first, so empty relations can be tapped before the
        // request answers.
        mGridView.appendMembers(buildRelationPlaceholders());
        RequestHelper.getFamilyMembers(this);
    }

    @Override
    public void onMessage(TaskMessage message, Object... args) {
        super.onMessage(message, args);
        ToastUtils.cancel();

        // Any result code other than 1000 resets the member count and leaves the views as they
        // were.
        if (message.resultCode != 1000) {
            groupMemberNumber = 0;
            return;
        }

        switch (message.taskId) {
            case 11:
                UserInfoListEntity entity1 = (UserInfoListEntity) message.result;
                if (entity1 != null && entity1.getUserList() != null) {
                    // The count includes users that showFamilyMembers skips for having no relation
                    // or the Default relation.
                    userList = entity1.getUserList();
                    showFamilyMembers();

                    groupMemberNumber = userList.size();
                } else {
                    groupMemberNumber = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initListeners() {
        mGridView.setOnGridItemClickListener(new FamilyGridView.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(int position) {
                // Slots whose isHave() is true open the member details with their user; other
                // slots start an invitation.
                FamilyMemberEntity entity = mGridView.getMember(position);
                if (entity.isHave()) {
                    Intent intent = new Intent(FamilyActivity.this, MemberInfoActivity.class);
                    intent.putExtra("user", entity.getUserInfo());
                    startActivity(intent);
                } else {
                    openInvitation();
                }
            }
        });
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_family_add);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The two fixed avatars: a filled one opens its member's details, and an empty one starts
        // an invitation.
        switch (view.getId()) {
            case R.id.family_add_img1:
                if (fatherInfo != null) {
                    intent = new Intent(this, MemberInfoActivity.class);
                    intent.putExtra("user", fatherInfo);
                    startActivity(intent);
                } else {
                    openInvitation();
                }
                break;
            case R.id.family_add_img2:
                if (motherInfo != null) {
                    intent = new Intent(this, MemberInfoActivity.class);
                    intent.putExtra("user", motherInfo);
                    startActivity(intent);
                } else {
                    openInvitation();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Forces the invitation item to always show in the action bar.
        getMenuInflater().inflate(R.menu.family_add_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_family_invitation);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Closes this screen when MsgUtils.isQuitGroupSelf returns true for the received message and
     * index.
     */
    public void onEventMainThread(MsgEvent event) {
        if (event != null) {
            switch (event.type) {
                case GET_MSG_DATA:
                    if (MsgUtils.isQuitGroupSelf(FamilyActivity.this, event.getSendMsg(), event.index)) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A count of 1 replaces this screen with BabyAddActivity. Any other count resets the fixed
     * avatars, stars and grid to the placeholder state, then fetches again. The reset is needed
     * because showFamilyMembers only fills fatherInfo and motherInfo while they are null; without
     * it, a reloaded father would be added to the grid as an extra one.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            switch (event.type) {
                case UPDATE_FAMILY:
                    if (event.count == 1) {
                        openActivity(BabyAddActivity.class);
                        finish();
                        break;
                    }
                    userList = null;
                    fatherInfo = null;
                    motherInfo = null;
                    mIvFather.setImageDrawable(null);
                    mIvStar1.setVisibility(View.GONE);
                    mIvMother.setImageDrawable(null);
                    mIvStar2.setVisibility(View.GONE);
                    mGridView.setMembers(buildRelationPlaceholders());
                    mGridView.refreshAdapter();
                    RequestHelper.getFamilyMembers(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // 处理图标事件
            case R.id.menu_family_invitation:
                // Offline with no members known shows the network error and leaves the switch; the
                // super call below still runs.
                if (groupMemberNumber == 0 && !NetStateUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(FamilyActivity.this, getString(R.string.net_error));
                    break;
                }
                // Routing order: no baby goes to BabyAddActivity, and no members yet shows the
                // loading hint. Exactly one member goes to BabyInvitationActivity, and more than
                // one goes to FamilyGroupJoinActivity.
                if (babyInfo == null) {
                    openActivity(BabyAddActivity.class);
                } else if (groupMemberNumber == 0) {
                    ToastUtils.show(FamilyActivity.this, getString(R.string.family_info_loading));
                } else if (groupMemberNumber == 1) {
                    openActivity(BabyInvitationActivity.class);
                } else if (groupMemberNumber > 1) {
                    openActivity(FamilyGroupJoinActivity.class);
                }
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Opens InvitationActivity only when the network is available; otherwise it shows the network
     * error toast.
     */
    private void openInvitation() {
        if (NetStateUtils.isNetworkAvailable(this)) {
            openActivity(InvitationActivity.class);
        } else {
            ToastUtils.show(this, getString(R.string.net_error));
        }
    }

    /**
     * Walks the list once. For example, with users Father A, Father B, Father C and Mother D, A
     * and D fill the fixed avatars. B and C are then each passed to addMemberAt(0, ...), labelled
     * with the father string, a dash and the user's name. Users with other relations go through
     * addOrUpdateMember, and the adapter is refreshed once at the end.
     */
    private void showFamilyMembers() {
        if (userList == null || userList.size() == 0) {
            return;
        }
        for (UserInfoEntity info : userList) {
            Relation relation = info.getRelation();
            if (relation == null || relation == Relation.Default) {
                continue;
            }
            if (relation == Relation.Father) {
                if (fatherInfo == null) {
                    fatherInfo = info;
                    MainApplication.getInstance().getImageLoader().displayImage(info.getHeadPic(), mIvFather, AppConfig.buildAvatarOptions(FamilyActivity.this, fatherInfo.getRelation()));
                    // The star marks the fixed avatar that belongs to the logged-in user.
                    if (userId == info.getId()) {
                        mIvStar1.setVisibility(View.VISIBLE);
                    }
                } else {
                    FamilyMemberEntity entity = new FamilyMemberEntity(info.getHeadPic(), getString(R.string.family_father) + "-" + info.getName(), info);
                    entity.setImgRes(R.mipmap.ic_head_father);
                    mGridView.addMemberAt(0, entity);
                }
            } else if (relation == Relation.Mother) {
                if (motherInfo == null) {
                    motherInfo = info;
                    MainApplication.getInstance().getImageLoader().displayImage(info.getHeadPic(), mIvMother, AppConfig.buildAvatarOptions(FamilyActivity.this, motherInfo.getRelation()));
                    if (userId == info.getId()) {
                        mIvStar2.setVisibility(View.VISIBLE);
                    }
                } else {
                    FamilyMemberEntity entity = new FamilyMemberEntity(info.getHeadPic(), getString(R.string.family_mother) + "-" + info.getName(), info);
                    entity.setImgRes(R.mipmap.ic_head_mother);
                    mGridView.addMemberAt(0, entity);
                }
            } else {
                mGridView.addOrUpdateMember(info);
            }
        }
        mGridView.refreshAdapter();
    }

    /**
     * Ten unfilled slots in this order: PGrandfather, PGrandmother, MGrandfather, MGrandmother,
     * Uncle, Aunt, Brother, Sister, Babysitter, Others. Father and Mother get none, as they appear
     * in the fixed avatars.
     */
    private List<FamilyMemberEntity> buildRelationPlaceholders() {
        List<FamilyMemberEntity> entities = new ArrayList<>();

        FamilyMemberEntity fatherMember = new FamilyMemberEntity(this, Relation.PGrandfather);
        FamilyMemberEntity paternalGrandmotherMember = new FamilyMemberEntity(this, Relation.PGrandmother);
        FamilyMemberEntity maternalGrandfatherMember = new FamilyMemberEntity(this, Relation.MGrandfather);
        FamilyMemberEntity maternalGrandmotherMember = new FamilyMemberEntity(this, Relation.MGrandmother);

        FamilyMemberEntity uncleMember = new FamilyMemberEntity(this, Relation.Uncle);
        FamilyMemberEntity auntMember = new FamilyMemberEntity(this, Relation.Aunt);
        FamilyMemberEntity brotherMember = new FamilyMemberEntity(this, Relation.Brother);
        FamilyMemberEntity sisterMember = new FamilyMemberEntity(this, Relation.Sister);

        FamilyMemberEntity babySitterMember = new FamilyMemberEntity(this, Relation.Babysitter);
        FamilyMemberEntity othersMember = new FamilyMemberEntity(this, Relation.Others);

        entities.add(fatherMember);
        entities.add(paternalGrandmotherMember);
        entities.add(maternalGrandfatherMember);
        entities.add(maternalGrandmotherMember);

        entities.add(uncleMember);
        entities.add(auntMember);
        entities.add(brotherMember);
        entities.add(sisterMember);

        entities.add(babySitterMember);
        entities.add(othersMember);
        return entities;
    }
}
