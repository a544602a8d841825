/*
 * Compound view that inflates a layout holding a four-column GridView and backs it with a
 * FamilyMemberAdapter. The adapter owns the member list that every data method reads and writes.
 * Item clicks reach an optional OnGridItemClickListener only as a position, and getMember maps
 * that position back to an entity. addOrUpdateMember matches an incoming user by relation. It
 * fills a matching slot that has no user yet in place. A slot that already holds a user gets an
 * extra entry labelled relation-name. An unmatched relation gets a new entry with the default head
 * image.
 */
package com.calbenex.diapersapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.adapter.FamilyMemberAdapter;
import com.calbenex.diapersapp.entity.FamilyMemberEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;

import java.util.List;

@SuppressLint("NewApi")
public class FamilyGridView extends LinearLayout {

	private View rootView;
	private GridView gridView;
	private FamilyMemberAdapter adapter;
	private Context context;
	private OnGridItemClickListener onGridItemClickListener;

	public FamilyGridView(Context context) {
		super(context);
		init(context);
	}

	public FamilyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FamilyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Inflated with no parent and then added as the only child, so the layout's views are
		// found through rootView.
		rootView = LinearLayout.inflate(this.context,
				R.layout.common_family_add_gridview, null);
		removeAllViews();
		addView(rootView);

		gridView = (GridView) getChildView(R.id.family_gridview);

		adapter = new FamilyMemberAdapter(this.context);
		// The adapter must exist before setupGridView binds it to the grid.
		setupGridView();
	}

	/**
	 * 获得关系为 relation 的项
	 * 
	 * @param info
	 * @return
	 */
	private FamilyMemberEntity findMemberByRelation(UserInfoEntity info) {
		List<FamilyMemberEntity> list = getAllData();

		for (FamilyMemberEntity entity : list) {
			// Relations are compared by reference with ==. The first match in list order wins, and
			// null comes back when nothing matches.
			if (entity.getRelation() == info.getRelation())
				return entity;
		}
		return null;
	}

	/**
	 * 添加或更新某人
	 * 
	 * @param info
	 */
	public void addOrUpdateMember(UserInfoEntity info) {
		FamilyMemberEntity entity = findMemberByRelation(info);

		if (entity != null) {// 存在则更新
			// The slot already holds a user, so nothing is overwritten. A new entry labelled
			// relation-name is added, and it reuses the existing slot's image resource.
			if (entity.getUserInfo() != null) {
				FamilyMemberEntity newEntity = new FamilyMemberEntity(
						info.getHeadPic(), info.getRelation().getString(context)
								+ "-" + info.getName(), info);
				newEntity.setImgRes(entity.getImgRes());
				adapter.addItem(newEntity);

			} else {
				// The placeholder entity is changed in place, and no adapter method is called on
				// this path.
				entity.setImgPic(info.getHeadPic());
				entity.setIsHave(true);
				entity.setUserInfo(info);
			}

		} else {
			entity = new FamilyMemberEntity(info.getHeadPic(), info
					.getRelation().getString(context), info);
			entity.setImgRes(R.mipmap.ic_head_default);
			adapter.addItem(entity);
		}
	}

	private void setupGridView() {
		gridView.setNumColumns(4);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (onGridItemClickListener != null) {
					onGridItemClickListener.onGridItemClick(position);
				}
			}
		});
	}

	public View getChildView(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * 刷新整个适配器
	 */
	public void refreshAdapter() {
		// Setting the same adapter again makes the GridView rebuild its item views from the
		// current list.
		gridView.setAdapter(adapter);
	}

	/**
	 * 把一个成员添加到指定的位置（已存在则不添加）
	 * 
	 * @param nIndex
	 * @param member
	 */
	public void addMemberAt(int nIndex, FamilyMemberEntity member) {
		int i = 0;
		List<FamilyMemberEntity> list = adapter.getItems();

		// Linear scan using equals. i ends equal to the count only when nothing matches: with 3
		// items and no match, i reaches 3 and the member is inserted at nIndex.
		while (i < adapter.getCount() && !member.equals(list.get(i)))
			i++;

		if (i == adapter.getCount())
			adapter.insertMember(nIndex, member);
	}

	/**
	 * 把成员数据交给适配器
	 * 
	 * @param members
	 */
	public void appendMembers(List<FamilyMemberEntity> members) {
		adapter.addItems(members);
	}

	public FamilyMemberEntity getMember(int position) {
		// position must lie within the adapter's list.
		return getAllData().get(position);
	}

	public void setMembers(List<FamilyMemberEntity> members) {
		adapter.setItems(members);
	}

	public FamilyMemberAdapter getAdapter() {
		return adapter;
	}

	public List<FamilyMemberEntity> getAllData() {
		return adapter.getItems();
	}

	public void setOnGridItemClickListener(OnGridItemClickListener listener) {
		onGridItemClickListener = listener;
	}

	public interface OnGridItemClickListener {
		abstract public void onGridItemClick(int position);
	}
}
