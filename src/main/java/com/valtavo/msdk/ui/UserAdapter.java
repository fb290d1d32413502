/*
 * Lists the saved accounts from ParamUtil on the login screen, one row per user showing the
 * username. Each row's delete button asks for confirmation. On confirm it removes that entry,
 * saves the shortened list back through ParamUtil and refreshes the list. It then tells
 * LoginActivity which username was deleted and asks it to hide the list once no users remain. Rows
 * are recycled, so getView rewrites the holder's position each time; the delete handler then acts
 * on the row currently shown.
 */
package com.valtavo.msdk.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.view.XiPuDialog;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;

import java.util.List;

/**
 * UserAdapter是用户列表Adapter，为{@link LoginActivity}提供用户列表选择的功能
 * 
 */
public class UserAdapter extends BaseAdapter {

	private LoginActivity mContext;
	private List<UserModel> mUsers;
	private LayoutInflater layoutInflater;

	public UserAdapter(LoginActivity context) {
		this.mContext = context;
		// Works on the list ParamUtil returns. Deletions change it in place and then save it back.
		this.mUsers = ParamUtil.getUserModelList();
		Log.e("XiPuSDK_TAG","UserAdapter size"+mUsers.size());
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserListHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(SOCommonUtil.getRes4Lay(
					mContext, "xp_user_listitem"), null);
			// A new holder is created and tagged only for a freshly inflated row. Recycled rows
			// reuse theirs.
			holder = new UserListHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (UserListHolder) convertView.getTag();
		}
		// 复用的 holder 需同步当前位置
		holder.mPosition = position;

		UserModel ue = mUsers.get(position);
		holder.mXpTv_userlist_name.setText(ue.getUsername());

		return convertView;
	}

	/**
	 * 用户列表holder，用于取accountName作显示，
	 * 
	 */
	public class UserListHolder {

		public TextView mXpTv_userlist_name;
		public ImageButton mXpIb_userlist_del;
		/**
		 * Index into mUsers that the delete button removes. For example, a row first built for
		 * position 0 and reused for position 3 has this set to 3, so deleting removes entry 3.
		 */
		private int mPosition;

		public UserListHolder(View view, final int position) {
			this.mPosition = position;

			this.mXpTv_userlist_name = (TextView) view
					.findViewById(SOCommonUtil.getRes4Id(mContext,
							"xp_tv_userlist_name"));
			this.mXpIb_userlist_del = (ImageButton) view
					.findViewById(SOCommonUtil.getRes4Id(mContext,
							"xp_ib_userlist_del"));
			this.mXpIb_userlist_del
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							XiPuDialog.Builder bulider = new XiPuDialog.Builder(
									mContext);
							bulider.setMessage(
									SOCommonUtil.S(mContext, "xp_is_delete"))
									.setConfirm(
											SOCommonUtil.S(mContext,
													"xp_delete")).setCancel(
											SOCommonUtil.S(mContext,
													"xp_cancel"));
							bulider.setPositiveButton(new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													// Removes by the stored index, saves the list, then
													// refreshes before notifying the activity.
													mUsers.remove(mPosition);
													ParamUtil.setUserModelList(mContext,mUsers);
													notifyDataSetChanged();
													// Passes the username shown in this row, read before
													// the view is rebound.
													mContext.deleteUser(mXpTv_userlist_name.getText().toString());
													// When the last user is deleted, the activity hides
													// the now empty list.
													if (mUsers.isEmpty()) {
														mContext.hideUserListView();
													}
													dialog.dismiss();
												}
											});
							bulider.setNegativeButton(new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
												}
											});
							bulider.create().show();
						}
					});
		}
	}
}
