/*
 * Shows the account list in a focusable popup and reports the chosen row back through a listener.
 * A row click first stores its index and passes it to the adapter's refreshData, then closes the
 * popup. The listener is called from dismiss(), not from the click handler, so every dismissal
 * reports the last stored index, even one not caused by a click. That index is 0 until a row has
 * been clicked.
 */
package com.quicksdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quicksdk.R;
import com.quicksdk.adapter.AccountListAdapter;

/**
 * 账户切换弹窗
 * Account switching pop-up window
 */
public class AccountPopup extends PopupWindow implements AdapterView.OnItemClickListener {
    private static final String TAG = "AccountPopWindow";
    private final Context context;

    private ListView listView;
    private AccountListAdapter mAccountItemAdapter;
    private AccountListAdapter.IOnItemSelectListener itemSelectListener;

    /**
     * Last clicked row index; dismiss() reports it to the listener.
     */
    private int position;


    public AccountPopup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void setItemSelectListener(AccountListAdapter.IOnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * listView is created in the constructor, so this can be called any time after construction.
     */
    public void setAccountListAdapter(AccountListAdapter adapter) {
        mAccountItemAdapter = adapter;
        listView.setAdapter(mAccountItemAdapter);
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_layout_account_list, null);
        setContentView(view);
        // Focusable lets the popup take touch and key input while it is shown.
        setFocusable(true);
        listView = view.findViewById(R.id.account_list_view);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Storing the index must happen before dismiss(), because dismiss() reads it for the
        // listener.
        refreshData(position);
        dismiss();
    }

    private void refreshData(int position) {
        this.position = position;
        if (mAccountItemAdapter != null) {
            mAccountItemAdapter.refreshData(position);
        }
    }

    /**
     * Closes the popup, then reports the stored index to the listener if one is set.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (itemSelectListener != null) {
            itemSelectListener.onItemClick(position);
        }
    }
}
