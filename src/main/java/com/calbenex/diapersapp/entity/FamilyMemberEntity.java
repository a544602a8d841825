/*
 * Describes one entry in a family member list, in one of two forms. An empty slot for a relation
 * is built from a Context and Relation, with isHave false and the relation's name and head icon.
 * An existing member is built from a UserInfoEntity, with isHave true and a picture string.
 * getImgRes resolves the icon from the relation whenever there is one.
 */
package com.calbenex.diapersapp.entity;

import android.content.Context;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.util.StatusResources;

/**
 * 家庭成员实体类
 */
public class FamilyMemberEntity {
	private String imgPic;
	private String name;
	private int imgRes;
	private boolean isHave;
	private Relation relation;
	/**
	 * Set only by the relation constructor; it stays null for members built from user info, and
	 * getImgRes then uses the application instance.
	 */
	private Context context;
	private UserInfoEntity userInfo;

	public FamilyMemberEntity(Context context, Relation relation) {
		this.context = context;
		this.name = relation.getString(context);
		this.relation = relation;
		this.imgRes = StatusResources.getHeadIconId(context, relation);
		this.isHave = false;
	}

	/**
	 * userInfo must be non-null, since its relation is read here; imgRes stays 0 and context stays
	 * null.
	 */
	public FamilyMemberEntity(String imgPic, String name, UserInfoEntity userInfo) {
		this.imgPic = imgPic;
		this.relation = userInfo.getRelation();
		this.name = name;
		this.userInfo = userInfo;
		this.isHave = true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		FamilyMemberEntity that = (FamilyMemberEntity) o;

		// Equality rests on name alone, with two null names counting as equal; relation, picture
		// and user info are ignored, so two members with the same display name match.
		return name != null ? name.equals(that.name) : that.name == null;

	}

	public String getImgPic() {
		return imgPic;
	}

	public int getImgRes() {
		// The icon ID is looked up again on each call from the current relation, so it follows
		// setRelation; the stored imgRes, and so setImgRes, matters only while relation is null.
		if (relation != null) {
			if (context != null) {
				return StatusResources.getHeadIconId(context, relation);
			} else {
				return StatusResources.getHeadIconId(MainApplication.getInstance(), relation);
			}
		} else {
			return imgRes;
		}
	}

	public String getName() {
		return name;
	}

	public Relation getRelation() {
		return relation;
	}

	public UserInfoEntity getUserInfo() {
		return userInfo;
	}

	public boolean isHave() {
		return isHave;
	}

	public void setImgPic(String imgPic) {
		this.imgPic = imgPic;
	}

	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
	}

	public void setIsHave(boolean isHave) {
		this.isHave = isHave;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRelation(Relation relation) {
		this.relation = relation;
	}

	public void setUserInfo(UserInfoEntity userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("FamilyMemberEntity{");
		sb.append("imgPic='").append(imgPic).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", imgRes=").append(imgRes);
		sb.append(", isHave=").append(isHave);
		sb.append('}');
		return sb.toString();
	}
}
