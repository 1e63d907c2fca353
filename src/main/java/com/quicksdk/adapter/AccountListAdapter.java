/*
 * Supplies list rows for the stored accounts and reads every value live from the UserDataHelp
 * singleton rather than keeping its own copy. Each row shows the user's display name and gets a
 * grey background when its user ID equals the current UID, white otherwise. refreshData makes the
 * account at a position the current user and calls notifyDataSetChanged, so the highlight moves to
 * the new row.
 */
package com.quicksdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.R;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.help.UserDataHelp;
import com.quicksdk.utils.LogUtil;

import java.util.Objects;

public class AccountListAdapter extends BaseAdapter {


    public interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }
    private final LayoutInflater inflater;
    private int selectedIndex = 0;


    public AccountListAdapter(Context context) {
        inflater = LayoutInflater.from(context);

    }


    @Override
    public int getCount() {
        return UserDataHelp.getInstance().getUserList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null while the list is empty. Otherwise the position is passed straight to
        // getUserByIndex.
        if (getCount() > 0) {
            return UserDataHelp.getInstance().getUserByIndex(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given. Its child views are cached in
        // a ViewHolder stored as the tag, so recycled rows skip the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            try {
                convertView = inflater.inflate(R.layout.quick_layout_account_list_item, null);
                viewHolder.userHeadImg = convertView.findViewById(R.id.curaccountuserhead);
                viewHolder.accountNameTxt = convertView.findViewById(R.id.curaccountname);
                convertView.setTag(viewHolder);
            } catch (Exception e) {
                LogUtil.logError(e.getLocalizedMessage());
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        QuickUser userinfo = UserDataHelp.getInstance().getUserByIndex(position);


        if (userinfo != null) {

            try {
                viewHolder.accountNameTxt.setText(userinfo.getShowName());
            } catch (Exception e) {
                LogUtil.logError(e.getLocalizedMessage());
            }
            // The background is set in both branches because a recycled row keeps whatever colour
            // it was last given.
            if (userinfo.getUserId().equals(UserDataHelp.getInstance().getCurUid())) {
                Objects.requireNonNull(convertView).setBackgroundColor(0xffefeff4);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
        }


        return convertView;
    }

    class ViewHolder {
        ImageView userHeadImg;
        TextView accountNameTxt;
    }

    /**
     * If no user exists at pos, the current user stays unchanged and the list is not redrawn.
     */
    public void refreshData(int pos) {
        this.selectedIndex = pos;
        QuickUser userinfo = UserDataHelp.getInstance().getUserByIndex(pos);
        if (userinfo != null) {
            UserDataHelp.getInstance().setCurUser(userinfo);
            notifyDataSetChanged();
        }
    }
}
